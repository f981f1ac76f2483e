/*
 * Triggers paging for a cursor-backed list: as the user scrolls near the bottom, onScroll asks
 * DataServiceHelper to load more rows for the given Uri, starting at the number of rows the
 * adapter already holds. The caller owns the shared FeedParamsHolder and keeps its key and offset
 * current; the listener only reads them.
 */
package ru.daldeno.util;

import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.AbsListView;

import ru.daldeno.DataServiceHelper;

public class AutoloadScrollListener implements AbsListView.OnScrollListener {

    /**
     * Mutable holder shared with the caller; offset is the bound that the loaded row count must
     * stay below for another page to be requested.
     */
    public static class FeedParamsHolder {
        public String key;
        public int offset;
    }

    private final static String TAG = "AutoloadScrollListener";

    CursorAdapter mAdapter;
    Uri mUri;
    SwipeRefreshLayout mLayoutSwipeRefresh;
    FeedParamsHolder mParamHolder;

    public AutoloadScrollListener(CursorAdapter adapter, Uri uri, SwipeRefreshLayout layoutSwipeRefresh, FeedParamsHolder paramHolder) {
        mAdapter            = adapter;
        mUri                = uri;
        mLayoutSwipeRefresh = layoutSwipeRefresh;
        mParamHolder        = paramHolder;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(TAG, "scroll at " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
        int loadedCount = mAdapter.getCount();
        // Load the next page when close to the end of the list and more items are available
        if ((firstVisibleItem + visibleItemCount > totalItemCount - 3) && (loadedCount < mParamHolder.offset) && (!mLayoutSwipeRefresh.isRefreshing())) {
            Log.d(TAG, "loading " + loadedCount);
            DataServiceHelper.startLoadUri(listView.getContext(), mUri, loadedCount, mParamHolder.key);
        }
    }

}
