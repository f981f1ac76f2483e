/*
 * Shows post details either as a swipeable pager over all posts of one item or as a single
 * PostDetailFragment. With an "item_id" extra, onCreate starts a data refresh for that item, sets
 * the pager adapter and opens loader 0. onLoadFinished then turns the cursor's source_id column
 * into mItemPosts and notifies the adapter. The adapter gives each page the intent extras with
 * that page's own source_id. Without "item_id", a single fragment gets the extras unchanged.
 */
package ru.daldeno.screen.postDetail;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.UriUtils;

public class PostDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "PostDetailsActivity";

    private int mPostId;
    private List<Integer> mItemPosts;
    private ViewPager mPager;
    private int mItemId;

    /**
     * Until the loader delivers, mItemPosts is null and one page is shown with the intent's own
     * extras.
     */
    FragmentPagerAdapter mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return mItemPosts == null ? 1 : mItemPosts.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = new PostDetailFragment();
            result.setArguments(getIntent().getExtras());
            // The page's source_id overrides the one copied from the intent.
            if (mItemPosts != null) {
                int sourceId = mItemPosts.get(position);
                result.getArguments().putInt("source_id", sourceId);
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Pages are keyed by post, so a shifted list does not reuse another post's page.
            return mItemPosts == null ? mPostId : mItemPosts.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page keeps its fragment while its post stays in the list, at the post's position.
            int position = mItemPosts.indexOf(((Fragment) object).getArguments().getInt("source_id"));
            // POSITION_NONE makes the pager drop the page of a post that is no longer in the list.
            return position < 0 ? POSITION_NONE : position;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;

        }
        // Every menu item is reported as handled, not only home.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemPosts = null;
        setContentView(R.layout.activity_post_details);
        mPager = (ViewPager) findViewById(R.id.viewPagerItemPosts);
        // The extras bundle must be present here; the presence of item_id selects pager mode.
        if (getIntent().getExtras().containsKey("item_id")) {
            setCustomTitle(getIntent().getStringExtra("caption"));
            mItemId = getIntent().getIntExtra("item_id", -1);
            mPostId = getIntent().getIntExtra("source_id", -1);
            // A value of -1 means no usable item id, so no refresh is started, but the pager and
            // loader are still set up.
            if (mItemId != -1) {
                DataServiceHelper.startLoadUri(this, UriUtils.item(mItemId).build());
            }
            mPager.setAdapter(mPageAdapter);
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            // After recreation the fragment manager restores the fragment, so adding another one
            // would duplicate it.
            if (savedInstanceState == null) {
                Fragment fragment = new PostDetailFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment,
                        "FRAGMENT_POST_DETAIL_ACTIVITY").commit();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = { "_id", "source_id", "caption" };
        // the opened post comes first, the rest by creation time
        String orderBy = "source_id <> " + mPostId + ", created";
        // The order clause sorts on the boolean source_id <> mPostId: with mPostId 42 the row for
        // 42 yields 0 and all others yield 1, so post 42 comes first and the rest follow by
        // created.
        return new CursorLoader(this, DataProvider.FullPosts.CONTENT_URI, projection, "item_id = ? ", new String[] { Integer.toString(mItemId) },
                orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        boolean shouldChangeCursor = true;
        // The list is rebuilt only when the row count changes; for example, 3 cached ids and a
        // 3-row cursor keep the current pages.
        if (mItemPosts != null && mItemPosts.size() == cursor.getCount()) {
            shouldChangeCursor = false;
        }
        if (shouldChangeCursor) {
            mItemPosts = new ArrayList<Integer>();
            // Rewinds first because a delivered cursor may already be positioned past its start.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column 1 is source_id in the projection from onCreateLoader.
                int sourceId = cursor.getInt(1);
                mItemPosts.add(Integer.valueOf(sourceId));
            }
            // Makes the pager call getItemPosition for each page, which keeps or drops it by its
            // source_id.
            mPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
