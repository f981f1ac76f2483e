package ru.daldeno.screen.fullPhoto;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;
import ru.daldeno.util.FontUtils;

/**
 * Shows one photo full size. The extras become FullPhotoFragment's arguments: "media_url" (always
 * put) is the photo. Post details also put "item_id", "source_id" and "caption"; the caption, when
 * present, is the title.
 */
public class FullPhotoActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setAllCaps(true);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The manifest names no parent activity, so Up goes back to whichever screen opened
            // this one.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
