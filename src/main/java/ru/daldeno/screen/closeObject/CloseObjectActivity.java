package ru.daldeno.screen.closeObject;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;
import ru.daldeno.util.FontUtils;

/**
 * Objects and quests near the place of a photo just taken. Started by CameraActivity with
 * "image_uri" (the photo's file path), and by CloseObjectFragment itself with the same extras plus
 * "quest_id". The fragment reads both from this activity's intent, and passes the extras on to the
 * screens it opens, so the intent always carries extras. The toolbar belongs to this activity.
 */
public class CloseObjectActivity extends BaseActivity {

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
