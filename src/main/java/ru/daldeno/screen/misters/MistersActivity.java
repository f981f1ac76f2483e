package ru.daldeno.screen.misters;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;
import ru.daldeno.util.FontUtils;

/**
 * Hosts MistersRootFragment. The root fragment puts its page fragments into this activity's
 * fragment manager, and each page finds the root there by the tag FRAGMENT_MISTERS, so the root
 * must be added under exactly that tag.
 */
public class MistersActivity extends BaseActivity {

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
        mTextTitle.setText(R.string.txt_activity_misters);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // under the same tag, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new MistersRootFragment(), Definitions.FRAGMENT_MISTERS)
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
