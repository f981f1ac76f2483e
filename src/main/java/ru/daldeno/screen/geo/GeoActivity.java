/*
 * Hosts the geo screen: a toolbar with an up arrow and a capitalised title above a container
 * holding one GeoFragment, while the toolbar's home item goes back like the system back button.
 */
package ru.daldeno.screen.geo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.FontUtils;

public class GeoActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setAllCaps(true);
        mTextTitle.setText(R.string.txt_activity_geo);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing fragment and adding another would stack a duplicate in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new GeoFragment(), "FRAGMENT_GEO")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // True is returned for every item, so selection is reported as handled even for items
        // other than home.
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
