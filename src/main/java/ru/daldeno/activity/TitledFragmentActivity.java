package ru.daldeno.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.FontUtils;

/**
 * A screen that shows one fragment in R.id.container under a toolbar with its title
 * (R.layout.activity_titled_fragment).
 */
public abstract class TitledFragmentActivity extends BaseActivity {

    protected TextView mTextTitle;

    /** Sets the layout and the toolbar with Up; the subclass sets the title's text. */
    protected void setTitledContentView() {
        setContentView(R.layout.activity_titled_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setAllCaps(true);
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
