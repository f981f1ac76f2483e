package ru.daldeno.screen.statistics;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Arrays;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.SupportArrayAdapter;

/**
 * Leaderboards. The spinner in the toolbar picks which one StatisticsFragment shows: position 0
 * karma, 1 level, 2 quizzes, the positions StatisticsFragment.setActiveFilter reads. The fragment
 * hides its own toolbar and reaches the spinner through getSpinner().
 */
public class StatisticsActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Spinner mSpinner;

    /**
     * The leaderboard the fragment shows. A new fragment starts with karma (position 0), so only
     * a different selection is passed on, which also skips the spinner's first selection event.
     */
    private int mActiveFilter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setAdapter(new SupportArrayAdapter(this, android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.array_txt_statistics_filters))));
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mActiveFilter) {
                    StatisticsFragment fragment = (StatisticsFragment) getSupportFragmentManager()
                            .findFragmentByTag(Definitions.FRAGMENT_STATISTICS);
                    if (fragment != null) {
                        mActiveFilter = position;
                        fragment.setActiveFilter(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new StatisticsFragment(), Definitions.FRAGMENT_STATISTICS)
                    .commit();
        }
    }

    public Spinner getSpinner() {
        return mSpinner;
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
