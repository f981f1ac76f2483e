/*
 * Hosts one quiz round and chooses its first screen from the launch intent: a photo guess or a map
 * guess. The whole extras bundle is handed unchanged to that fragment as its arguments, so the
 * fragments read the keys declared here. The toolbar is set up before the fragment is added, and
 * its background view is exposed so the photo fragment can fade it.
 */
package ru.daldeno.screen.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;

public class QuizActivity extends BaseActivity {

    /**
     * Values of the QUIZ_TYPE extra; onCreate uses them to pick which fragment to add first.
     */
    public static final int QUIZ_PHOTO = 0;
    public static final int QUIZ_MAP = 1;

    public static final String QUIZ_TYPE = "QUIZ_TYPE";

    /**
     * Keys read by the fragments from their arguments, which are the activity's own intent extras.
     */
    public static final String ID = "ID";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String LAT = "LAT";
    public static final String LON = "LON";
    public static final String CITY = "CITY";
    public static final String BONUS = "BONUS";
    public static final String SUCCESSED_COUNT = "SUCCESSED_COUNT";
    public static final String TOTAL_COUNT = "TOTAL_COUNT";

    private Toolbar mToolbar;
    /**
     * Held here so QuizPhotoFragment can change its alpha when it toggles full-screen viewing.
     */
    private View mViewToolbarBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mViewToolbarBackground = findViewById(R.id.viewToolbarBackground);

        Intent mIntent = getIntent();
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // only on a fresh start avoids a second copy in the container.
        if (savedInstanceState == null && mIntent.getExtras() != null) {
            Bundle mParams = mIntent.getExtras();
            // The -1 default matches neither case, so a missing or unknown type leaves the
            // container empty.
            int pageType = mParams.getInt(QUIZ_TYPE, -1);
            switch (pageType) {
                case QUIZ_PHOTO:
                    QuizPhotoFragment mFragmentQuizPhoto = new QuizPhotoFragment();
                    mFragmentQuizPhoto.setArguments(mParams);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, mFragmentQuizPhoto, "FRAGMENT_QUIZ_PHOTO").commit();
                    break;
                case QUIZ_MAP:
                    QuizMapFragment mFragmentQuizMap = new QuizMapFragment();
                    mFragmentQuizMap.setArguments(mParams);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, mFragmentQuizMap, "FRAGMENT_QUIZ_MAP").commit();
                    break;
            }
        }
    }

    public View getViewToolbarBackground() {
        return mViewToolbarBackground;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item returns true; the up arrow goes through onBackPressed, so it first pops a map
        // fragment pushed from the photo screen and only then closes the activity.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
