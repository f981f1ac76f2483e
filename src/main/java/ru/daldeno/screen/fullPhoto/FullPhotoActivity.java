package ru.daldeno.screen.fullPhoto;

import android.os.Bundle;
import android.text.TextUtils;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;
import ru.daldeno.util.Definitions;

/**
 * Shows one photo full size. The extras become FullPhotoFragment's arguments: "media_url" (always
 * put) is the photo. Post details also put "item_id", "source_id" and "caption"; the caption, when
 * present, is the title.
 */
public class FullPhotoActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        String caption = getIntent().getStringExtra("caption");
        if (!TextUtils.isEmpty(caption)) {
            mTextTitle.setText(caption);
        }

        // Only on a fresh start; after recreation the fragment manager restores the fragment with
        // its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FullPhotoFragment fragment = new FullPhotoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, Definitions.FRAGMENT_FULL_PHOTO)
                    .commit();
        }
    }
}
