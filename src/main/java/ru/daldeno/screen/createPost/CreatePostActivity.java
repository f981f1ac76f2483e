/*
 * Hosts the post-creation screen: it sets the layout, styles the toolbar and title, turns on up
 * navigation and adds a CreatePostFragment into the container. The DRAFT_URI, LAT and LON keys
 * have the same string values as the fragment's constants, which read them from this activity's
 * intent.
 */
package ru.daldeno.screen.createPost;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.FontUtils;

/**
 * Activity for creating post
 * It uses {@link ru.daldeno.screen.createPost.CreatePostFragment}
 */
public class CreatePostActivity extends BaseActivity {

    /**
     * Intent extra keys with the same values as the constants in CreatePostFragment, which reads
     * the extras from this activity's intent.
     */
    public static final String DRAFT_URI = "draft_uri";
    public static final String LAT = "lat";
    public static final String LON = "lon";

    private static final String TAG = "NewPostActivity";

    private TextView mTextTitle;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(getResources().getString(R.string.txt_activity_create_post));
        mTextTitle.setAllCaps(true);
        FontUtils.setFont(mTextTitle, 1);

        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new CreatePostFragment(), null)
                    .commit();
        }
    }
}
