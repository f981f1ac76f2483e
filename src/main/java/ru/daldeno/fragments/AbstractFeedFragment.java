/*
 * Base screen that shows a content-provider feed in a list, with pull-to-refresh and load-more on
 * scroll. Subclasses supply the feed Uri and the cursor adapter, and may add adapters above it or
 * wrap the cursor. Building the view requests a reload through the data service, and a cursor
 * loader then feeds rows into the adapter. The first row's feed_count and feed_key tell the scroll
 * listener how far paging may go. A receiver, registered only between resume and pause, toggles
 * the refresh spinner as the service reports progress.
 */
package ru.daldeno.fragments;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;

public abstract class AbstractFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnDismissCallback {

    private static final String TAG = "AbstractFeedFragment";

    protected ListView mListView;
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    protected View mViewToolbar;

    protected ProgressBroadcastReceiver mReceiver;

    protected CursorAdapter mAdapter;
    protected MergeAdapter mMergeAdapter;

    protected AutoloadScrollListener mAutoloadScrollListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected ListView getListView() {
        return mListView;
    }

    protected View getViewToolbar() {
        return mViewToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_abstract_feed, container, false);

        setHasOptionsMenu(true);

        mLayoutSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.layoutSwipeRefresh);
        mLayoutSwipeRefresh.setOnRefreshListener(this);
        mLayoutSwipeRefresh.setColorSchemeResources(
                R.color.colorProgressBar1, R.color.colorProgressBar2, R.color.colorProgressBar3, R.color.colorProgressBar4);

        mViewToolbar = rootView.findViewById(R.id.viewToolbar);
        setupToolbar();

        mListView = (ListView) rootView.findViewById(R.id.listView);

        // The listener must exist before onLoadFinished runs, since that method writes its offset
        // and key.
        mAutoloadScrollListener = getScrollListenerInstance();
        mAdapter = createAdapter();
        mMergeAdapter = new MergeAdapter();

        // Adapters a subclass adds here come before the feed adapter, so their rows appear above
        // the feed.
        addToMergeAdapter(mMergeAdapter, inflater);

        mMergeAdapter.addAdapter(mAdapter);

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mMergeAdapter);
        swingBottomInAnimationAdapter.setAbsListView(getListView());
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);
        mListView.setAdapter(swingBottomInAnimationAdapter);
        mListView.setOnScrollListener(mAutoloadScrollListener);

        FontUtils.setFont(rootView);

        onRefresh();

        mReceiver = new ProgressBroadcastReceiver(getUri()) {
            @Override
            public void onLoading(Uri uri) {
                mLayoutSwipeRefresh.setRefreshing(true);
            }

            @Override
            public void onFinished(Uri uri) {
                mLayoutSwipeRefresh.setRefreshing(false);
            }
        };

        // Loader id 0 is the one onLoaderReset checks; onCreateLoader ignores the arguments passed
        // here.
        getLoaderManager().initLoader(0, getArguments(), this);

        return rootView;
    }

    protected void addToMergeAdapter(MergeAdapter mergeAdapter, LayoutInflater inflater) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), getUri(), DataProvider.BaseColumns.ALL, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Every row is expected to carry feed_count and feed_key, so the first row is enough. An
        // empty cursor sets offset to 0, so loadedCount < offset never holds and no further pages
        // are requested.
        if (cursor.moveToFirst()) {
            mAutoloadScrollListener.offset = cursor.getInt(cursor.getColumnIndex("feed_count"));
            mAutoloadScrollListener.key = cursor.getString(cursor.getColumnIndex("feed_key"));
        } else {
            mAutoloadScrollListener.offset = 0;
            mAutoloadScrollListener.key = null;
        }

        Cursor wrappedCursor = wrapCursor(cursor);

        mAdapter.swapCursor(wrappedCursor);
    }

    /**
     * Hook to decorate the cursor before the adapter gets it; returns it unchanged by default.
     */
    protected Cursor wrapCursor(Cursor cursor) {
        return cursor;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 0 supplies the adapter's cursor, so only its reset detaches it.
        if (loader.getId() == 0) mAdapter.swapCursor(null);
    }

    protected abstract Uri getUri();

    protected abstract CursorAdapter createAdapter();

    public class AutoloadScrollListener implements AbsListView.OnScrollListener {

        public int offset;
        public String key;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int loadedCount = mAdapter.getCount();
            // Triggers when the visible rows reach into the last three. For example, with 20 rows,
            // first 15 and 3 visible gives 18 > 17. totalItemCount counts all merged rows, headers
            // included.
            if ((firstVisibleItem + visibleItemCount) > totalItemCount - 3) {
                // Pages are requested only while fewer rows are loaded than feed_count reports and
                // no refresh is running. Setting the spinner first blocks repeats from the next
                // scroll events. With 20 loaded of 50, the load starts at offset 20.
                if (loadedCount < offset && !mLayoutSwipeRefresh.isRefreshing()) {
                    mLayoutSwipeRefresh.setRefreshing(true);
                    DataServiceHelper.startLoadUri(absListView.getContext(), getUri(), loadedCount, key);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Asks the data service to load the reload form of the feed Uri that UriUtils builds.
        DataServiceHelper.startLoadUri(getActivity(),
                new UriUtils(getUri()).reload().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the service for the Uri's current progress, which the receiver registered next
        // turns into spinner state.
        DataServiceHelper.askProgress(getActivity(), getUri());
        IntentFilter filter = new IntentFilter("ru.daldeno.actions.get_state");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    public AutoloadScrollListener getScrollListenerInstance() {
        return new AutoloadScrollListener();
    }

    public void setupToolbar() {
    }
}
