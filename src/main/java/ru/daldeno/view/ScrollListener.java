/*
 * Watches an AbsListView's scroll events and asks a RefreshListener to load more when the list
 * reaches its bottom, or its top if bottom loading is off. Both callbacks update the cached scroll
 * figures and rerun the same check. A loading flag blocks repeat requests. Nothing here clears
 * that flag, so the caller must call setLoading(false) once its load finishes.
 */
package ru.daldeno.view;

import android.widget.AbsListView;

public class ScrollListener implements AbsListView.OnScrollListener {
    private boolean mRefreshTop, mRefreshBottom, mIsLoading;
    private int mCurrentFirstVisibleItem, mCurrentVisibleItemCount, mCurrentScrollState, mCurrentTotalItemCount;
    private RefreshListener mRefreshList;

    public ScrollListener(boolean refreshTop, boolean refreshBottom, RefreshListener refreshList) {
        mRefreshTop = refreshTop;
        mRefreshBottom = refreshBottom;
        mRefreshList = refreshList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
        isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentFirstVisibleItem = firstVisibleItem;
        mCurrentVisibleItemCount = visibleItemCount;
        mCurrentTotalItemCount = totalItemCount;
        isScrollCompleted();
    }

    private void isScrollCompleted() {
        // Bottom loading takes priority: when both flags are set, the top is never checked.
        if (mRefreshBottom) {
            // Example: first visible 16, 4 visible and 20 in total gives 16 + 4 == 20, which
            // matches the bottom.
            if ((mCurrentFirstVisibleItem + mCurrentVisibleItemCount) == mCurrentTotalItemCount || (mCurrentFirstVisibleItem + mCurrentVisibleItemCount) == mCurrentTotalItemCount - 4 &&
                    mCurrentScrollState == SCROLL_STATE_IDLE) {
                if (!mIsLoading && mRefreshList != null) {
                    mIsLoading = true;
                    mRefreshList.onRefreshBottom();
                }
            }
        } else if (mRefreshTop) {
            // A top refresh needs the first row visible and the list at rest.
            if (mCurrentFirstVisibleItem == 0 && mCurrentScrollState == SCROLL_STATE_IDLE) {
                if (!mIsLoading && mRefreshList != null) {
                    mIsLoading = true;
                    mRefreshList.onRefreshTop();
                }
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public interface RefreshListener {
        void onRefreshTop();

        void onRefreshBottom();
    }
}
