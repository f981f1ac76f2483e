package ru.daldeno.screen.closeObject;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;
import ru.daldeno.util.Definitions;

/**
 * Objects and quests near the place of a photo just taken. Started by CameraActivity with
 * "image_uri" (the photo's file path), and by CloseObjectFragment itself with the same extras plus
 * "quest_id". The fragment reads both from this activity's intent, and passes the extras on to the
 * screens it opens, so the intent always carries extras. The toolbar belongs to this activity.
 */
public class CloseObjectActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        mTextTitle.setText(R.string.txt_activity_close_object);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new CloseObjectFragment(), Definitions.FRAGMENT_CLOSE_OBJECT)
                    .commit();
        }
    }
}
