/*
 * Shows one post and its comments in a single list, keeping them in sync with a content provider.
 * Two cursor loaders feed a post adapter and a comment adapter, which a merge adapter stacks with
 * the post row first. Opening the view marks the post read and asks the data service to force-load
 * it. The loaders observe the provider the service writes to, so the list refreshes when the load
 * lands. A broadcast receiver, registered from onResume to onPause, tracks whether that load is
 * running, and the post row reads this flag together with the loaded comment count to choose its
 * load-more text. Location updates and the post's coordinates together drive the distance label,
 * and sending a comment goes through an API task that then reloads the post.
 */
package ru.daldeno.screen.postDetail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.CommentResponse;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

/**
 * Serves as loader callbacks for both cursors and as the location listener. It is also the refresh
 * listener for both the swipe layout and the bottom-overscroll gesture.
 */
public class PostDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocationListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ViewPostFragment";
    private final static int VIEW_POST = 1;

    /**
     * Read from the "source_id" argument, defaulting to 0, and used in every loader selection,
     * provider update and load URI below.
     */
    private int mPostId;

    private ImageView mImagePhoto, mImageSend, mImageShowMap;
    private TextView mTextAddress, mTextDistance, mTextPostTitle;
    private EditText mEditComment;
    private ListView mListPostAndComments;
    private RelativeLayout mLayoutSend;
    private SwipeRefreshLayout mLayoutSwipeRefresh;

    private MergeAdapter mMergeAdapter;
    private PostAdapter mPostAdapter;
    private CommentAdapter mCommentAdapter;

    /**
     * Set to 0 and 1 in onCreateView; onCreateLoader and onLoadFinished branch on these values to
     * tell the post loader from the comments loader.
     */
    private int mPostLoaderId, mCommentsLoaderId;
    /**
     * Taken from the "feed_key" column of the first comment row and sent with the offset when more
     * comments are requested; stays null until a comments load returns at least one row.
     */
    private String mCommentsKey;
    /**
     * Number of comment rows currently loaded. It is the offset for the next page and is compared
     * with the post's feed_comments_count to pick the load-more text.
     */
    private int mCommentCount;
    /**
     * True between the receiver's onLoading and onFinished callbacks; PostAdapter shows the
     * loading text while it is set.
     */
    private boolean mIsLoadingComments;
    /**
     * Created on the thread that constructs the fragment; both adapters post their spinner reset
     * through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Refilled on each post load and attached as the tag of the address and map views, so the map
     * click listener always reads the latest post row.
     */
    private ContentValues mPostValues = new ContentValues();
    private Location mLocation;
    /**
     * Post coordinates; null before the first post load and when the row has no lat or lon.
     */
    private Double latitude, longitude;

    private boolean isCommentSending = false; // set after a comment is sent, to scroll to the end once comments reload

    private int offsetTop = 0;

    /**
     * Set by the load-more click and cleared by the next comments load.
     */
    private boolean isLoadingMoreComments = false;

    /**
     * Makes one bottom pull trigger one refresh; onLoadFinished clears it so a further pull works
     * once data has arrived, and onRefresh sets it as well.
     */
    private boolean isOverScrolledBottom;

    @Override
    public void onDetach() {
        // The subscribe icon belongs to the activity layout, so it is hidden here as the fragment
        // detaches; the null check covers layouts without it.
        View subView = getActivity().findViewById(R.id.imageSubscribe);
        if (subView != null) {
            subView.setVisibility(View.INVISIBLE);
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        AppLog.d(TAG, "onCreateView");

        // Requires an arguments bundle to be set; a missing key yields post id 0.
        mPostId = getArguments().getInt("source_id", 0);

        View rootView = inflater.inflate(R.layout.fragment_post_details, container, false);

        // Find the toolbar view inside the fragment layout
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        ((PostDetailActivity) getActivity()).setSupportActionBar(mToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = ((PostDetailActivity) getActivity()).getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        mImagePhoto = (ImageView) rootView.findViewById(R.id.imagePhoto);

        mLayoutSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.layoutSwipeRefresh);
        mLayoutSwipeRefresh.setOnRefreshListener(this); // Refresh by swipe
        // The refresh spinner settles 56dp below the top of the layout.
        mLayoutSwipeRefresh.setProgressViewOffset(false, 0, AppUtils.dp2px(56));

        mLayoutSwipeRefresh.setColorSchemeResources(R.color.colorProgressBar1,
                R.color.colorProgressBar2, R.color.colorProgressBar3, R.color.colorProgressBar4);

        mEditComment = (EditText) rootView.findViewById(R.id.editComment);

        mImageShowMap = (ImageView) rootView.findViewById(R.id.imageShowMap);
        // The map icon and the address text share one listener, which reads the post values from
        // the view tag set in onLoadFinished; before the first post load the tag is null and
        // clicks do nothing.
        mImageShowMap.setOnClickListener(onShowMapClickListener);

        mTextAddress = (TextView) rootView.findViewById(R.id.textAddress);
        mTextAddress.setOnClickListener(onShowMapClickListener);
        FontUtils.setFont(mTextAddress, Typeface.NORMAL);

        mTextDistance = (TextView) rootView.findViewById(R.id.textDistance);
        FontUtils.setFont(mTextDistance, Typeface.NORMAL);

        mTextPostTitle = (TextView) rootView.findViewById(R.id.textPostTitle);
        mTextPostTitle.setAllCaps(true);
        FontUtils.setFont(mTextPostTitle, Typeface.BOLD);

        mImageSend = (ImageView) rootView.findViewById(R.id.imageSend);
        mImageSend.setOnClickListener(onSendClickListener);

        mLayoutSend = (RelativeLayout) rootView.findViewById(R.id.layoutSend);
        // The comment input starts hidden; the scroll listener shows it once the first list item
        // scrolls off screen.
        mLayoutSend.setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", mPostId);

        mListPostAndComments = (ListView) rootView.findViewById(R.id.listViewPost);

        View viewEmpty = getActivity().getLayoutInflater().
                inflate(R.layout.header_empty, null);
        // The non-selectable empty header takes list position 0, so the post row is position 1 and
        // the first comment is position 2; the onScroll check against position 0 therefore refers
        // to this header.
        mListPostAndComments.addHeaderView(viewEmpty, null, false);

        isOverScrolledBottom = false;

        // Detects a pull upward past the end of the list. It always returns false, so the list
        // still receives every event and scrolls normally.
        mListPostAndComments.setOnTouchListener(new AbsListView.OnTouchListener() {

            // Measured in raw pixels, not dp, so the finger travel needed differs with screen
            // density.
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 70.f;

            // Y of the ACTION_DOWN, recorded only when the list is at its top or bottom edge at
            // that moment.
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int firstVisibleItem = mListPostAndComments.getFirstVisiblePosition();
                int totalItemCount = mListPostAndComments.getCount();
                int visibleItemCount = mListPostAndComments.getChildCount();
                boolean onTop = false;
                boolean onBottom = false;

                // Counts as top only when position 0 is on screen and its view starts exactly at
                // the list's top edge.
                if (firstVisibleItem == 0) {
                    View firstVisibleView = mListPostAndComments.getChildAt(0);
                    if (firstVisibleView != null && firstVisibleView.getTop() == 0) {
                        onTop = true;
                    }
                }

                // Counts as bottom when the last position is on screen and its view ends exactly
                // at the list height. Example: 5 items, first visible 2, 3 children gives 2 + 3 ==
                // 5.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastView = mListPostAndComments.getChildAt(visibleItemCount - 1);
                    if (lastView.getBottom() == mListPostAndComments.getHeight()) {
                        onBottom = true;
                    }
                }

                if (onTop || onBottom) {

                    float currentY;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentY = event.getY();
                            // A negative delta means the finger moved up. Example: down at 400 and
                            // move at 320 gives delta -80, which exceeds 70 and triggers the
                            // refresh.
                            float delta = currentY - downY;
                            // Pulling up past the end of the list triggers a refresh
                            if (onBottom && -delta > OVERSCROLL_THRESHOLD_IN_PIXELS) {
                                AppLog.d("myLogs", "overScroll bottom");
                                // Only the first qualifying MOVE of a pull refreshes, because the
                                // flag stays set until a load finishes.
                                if (!isOverScrolledBottom) {
                                    isOverScrolledBottom = true;
                                    onRefresh();
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });

        View viewFeed = View.inflate(getActivity(), R.layout.item_feed_view, null);

        viewFeed.findViewById(R.id.containerTop);
        viewFeed.findViewById(R.id.containerComment);

        mPostLoaderId = 0;
        mCommentsLoaderId = 1;

        AppLog.d(TAG, "Opening with source_id = " + getArguments().getInt("source_id", 0));

        // Both adapters start with no cursor; onLoadFinished swaps the loaded cursors in.
        mPostAdapter = new PostAdapter(getActivity(), null, 0);
        mCommentAdapter = new CommentAdapter(getActivity(), null, 0);

        // The order of addAdapter calls fixes list order: post rows first, then comment rows.
        mMergeAdapter = new MergeAdapter();
        mMergeAdapter.addAdapter(mPostAdapter);
        mMergeAdapter.addAdapter(mCommentAdapter);

        mListPostAndComments.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the comment input only once the list is scrolled past its first item
                if (firstVisibleItem != 0) {
                    mLayoutSend.setVisibility(View.VISIBLE);
                } else {
                    mLayoutSend.setVisibility(View.GONE);
                }
            }
        });
        mListPostAndComments.setAdapter(mMergeAdapter);

        // initLoader reuses a loader that already exists with the same id, for example after the
        // view is recreated; otherwise it calls onCreateLoader.
        getLoaderManager().initLoader(mPostLoaderId, bundle, this);
        getLoaderManager().initLoader(mCommentsLoaderId, bundle, this);

        AppLog.d(TAG, "onCreateView loadPostForce initiated");

        // Zeroing unread_count for this post in the provider marks it as read when it is opened.
        ContentValues values = new ContentValues();
        values.put("unread_count", 0);

        getActivity().getContentResolver().update(
                DataProvider.Posts.CONTENT_URI,
                values,
                "source_id = ?",
                new String[]{Integer.toString(mPostId)});

        // Forced load of the post; its results reach the list only through the loaders observing
        // the provider.
        DataServiceHelper.startLoadUri(
                getActivity(),
                UriUtils
                        .post(mPostId)
                        .force()
                        .build());

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Only the two ids assigned in onCreateView are handled here.
        CursorLoader cursorLoader = null;

        if (id == mCommentsLoaderId) {
            // Comments come from posts/<id>/comments sorted by ascending timestamp, so the newest
            // is at the list end; the scroll-to-end after sending relies on this.
            cursorLoader = new CursorLoader(getActivity(),
                    DataProvider.Posts.CONTENT_URI
                            .buildUpon()
                            .appendPath(Integer.toString(mPostId))
                            .appendPath("comments")
                            .build(),
                    DataProvider.BaseColumns.ALL,
                    null,
                    null,
                    "timestamp asc");
        } else if (id == mPostLoaderId) {

            // Post row comes from the full-posts URI filtered by source_id; onLoadFinished uses
            // only its first row.
            cursorLoader = new CursorLoader(getActivity(),
                    DataProvider.FullPosts.CONTENT_URI,
                    DataProvider.BaseColumns.ALL,
                    "source_id = ?",
                    new String[]{Integer.toString(mPostId)},
                    null);

        }

        // When the provider reports changes many times during a load, the loader reloads at most
        // once per second.
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Any finished load re-arms the bottom-overscroll refresh.
        isOverScrolledBottom = false;

        if (loader.getId() == mCommentsLoaderId) {

            AppLog.d(TAG, "onLoadFinished for comments loader id = " + loader.getId());

            // CursorAdapter.swapCursor does not close the previous cursor, which stays owned by
            // the loader.
            mCommentAdapter.swapCursor(cursor);

            // An empty result keeps the previous key.
            if (cursor.moveToFirst()) {
                mCommentsKey = cursor.getString(cursor.getColumnIndex("feed_key"));
            }

            mCommentCount = cursor.getCount();

            // After a successful send, the list scrolls to the end 300ms later. With the header,
            // the last list position equals the merge adapter count: 1 post + 4 comments gives
            // count 5, and position 5 is the last comment.
            if (isCommentSending) {
                mListPostAndComments.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListPostAndComments.smoothScrollToPositionFromTop(mMergeAdapter.getCount(), 0);
                    }
                }, 300);
                isCommentSending = false;

            } else if (isLoadingMoreComments) {
                isLoadingMoreComments = false;
            }

        } else if (loader.getId() == mPostLoaderId) {

            mPostAdapter.swapCursor(cursor);

            if (cursor.moveToFirst()) {

                // All columns of the post row are copied into the shared values that the map views
                // carry as tags.
                DatabaseUtils.cursorRowToContentValues(cursor, mPostValues);

                mTextAddress.setTag(mPostValues);
                mImageShowMap.setTag(mPostValues);

                mTextPostTitle.setText(
                        cursor.getString(cursor.getColumnIndex("caption")));
                mTextAddress.setText(
                        cursor.getString(cursor.getColumnIndex("address")));

                // Both are null before the first post load and when the post row has no
                // coordinates. This method and onLocationChanged check for that.
                latitude = cursor.isNull(cursor.getColumnIndex("lat")) ? null : Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lat")));
                longitude = cursor.isNull(cursor.getColumnIndex("lon")) ? null : Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lon")));

                // The distance shows only when both the device location and the post coordinates
                // are known. onLocationChanged applies the same check, so whichever of the two
                // arrives last sets the label.
                if (mLocation != null) {
                    if (latitude != null && longitude != null) {
                        double distance = GeoUtils.distance(mLocation.getPos(),
                                new GeoPoint(latitude, longitude));
                        mTextDistance.setText(AppUtils.formatDistance(distance));
                        mTextDistance.setVisibility(View.VISIBLE);
                    } else {
                        mTextDistance.setVisibility(View.GONE);
                    }
                } else {
                    mTextDistance.setVisibility(View.GONE);
                }

                cursor.getInt(cursor.getColumnIndex("item_id"));

                // The spinner is turned on while the photo loads, and the Picasso callback turns
                // it off. Both adapters' bindView also post a reset of the spinner.
                mLayoutSwipeRefresh.setRefreshing(true);
                String url = cursor.getString(cursor.getColumnIndex("media_url"));

                if (url != null) {
                    // The media URL is rewritten to request the preview size before loading.
                    url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_PREVIEW);
                    Picasso.with(getActivity())
                            .load(url)
                            .into(mImagePhoto, new Callback() {
                                @Override
                                public void onSuccess() {
                                    mLayoutSwipeRefresh.setRefreshing(false);
                                }

                                @Override
                                public void onError() {
                                    mLayoutSwipeRefresh.setRefreshing(false);
                                }
                            });
                }
            }
        }

        // Recomputes the merged counts and rebinds the post row, so its load-more text reflects
        // the new mCommentCount.
        mMergeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        AppLog.d(TAG, "onLoaderReset loader id = " + loader.getId());
    }

    @Override
    public void onResume() {
        // Subscribes for FINE accuracy updates; the matching unsubscribe in onPause keeps calls to
        // this listener within the resumed period.
        super.onResume();
        ((KrvdApplication) getActivity().getApplication()).getLocationManager()
                .subscribeForLocationUpdates(Location.AccuracyClass.FINE, 0, 0.0f, this);

        // The receiver is given the post URI and listens for the "get_state" action. askProgress
        // is called with the same URI right after registration.
        IntentFilter filter = new IntentFilter("ru.daldeno.actions.get_state");
        Uri post = UriUtils.post(mPostId).build();
        mCommentsLoadReceiver.setUri(post);
        getActivity().registerReceiver(mCommentsLoadReceiver, filter);
        DataServiceHelper.askProgress(getActivity(), post);
    }

    @Override
    public void onPause() {

        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mCommentsLoadReceiver);

        ((KrvdApplication) getActivity().getApplication()).getLocationManager().unsubscribeFromLocationUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {

        // A null location hides the distance label.
        mLocation = location;

        if (mLocation != null) {
            if (latitude != null && longitude != null) {
                double distance = GeoUtils.distance(mLocation.getPos(),
                        new GeoPoint(latitude, longitude));
                mTextDistance.setText(AppUtils.formatDistance(distance));
                mTextDistance.setVisibility(View.VISIBLE);
            } else {
                mTextDistance.setVisibility(View.GONE);
            }
        } else {
            mTextDistance.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStatusChanged(boolean lost) {

    }

    @Override
    public void onRefresh() {
        // Hides the swipe spinner at once while the forced load runs; onLoadFinished turns it on
        // again during the photo load. The flag blocks further overscroll refreshes until that
        // load finishes.
        mLayoutSwipeRefresh.setRefreshing(false);
        isOverScrolledBottom = true;
        DataServiceHelper.startLoadUri(getActivity(), UriUtils.post(mPostId).force().build());
    }

    private View.OnClickListener onShowMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // instanceof is false for null, so untagged views do nothing.
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();
                Double latitude = values.getAsDouble("lat");
                Double longitude = values.getAsDouble("lon");

                // The map opens only when both coordinates are present; ITEM_ID is null when the
                // values have no item_id.
                if (latitude != null && longitude != null) {
                    Intent intent = new Intent(v.getContext(), MapActivity.class);
                    intent.putExtra("LAT", values.getAsDouble("lat"));
                    intent.putExtra("LON", values.getAsDouble("lon"));
                    intent.putExtra("ITEM_ID", values.getAsInteger("item_id"));
                    v.getContext().startActivity(intent);
                }
            }
        }
    };

    /**
     * Comment rows reuse the feed item layout and show only its comment container.
     */
    private class CommentAdapter extends CursorAdapter {

        public CommentAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View rootView, Context context, Cursor cursor) {

            // Posted instead of run inline because bindView runs during list layout; binding any
            // comment row clears the spinner.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLayoutSwipeRefresh.setRefreshing(false);
                }
            });

            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);

            // Hide top container for simple comment
            View viewTop = rootView.findViewById(R.id.containerTop);
            viewTop.setVisibility(View.GONE);
            View viewComment = rootView.findViewById(R.id.containerComment);
            viewComment.setVisibility(View.VISIBLE);

            // Padding is set in both branches because row views are recycled; a view that once
            // held the last row would otherwise keep the 46dp bottom padding.
            if (cursor.isLast()) {
                rootView.setPadding(0, 0, 0, AppUtils.dp2px(46));
            } else {
                rootView.setPadding(0, 0, 0, 0);
            }

            View mContainer = rootView.findViewById(R.id.containerComment);

            // A new binder fills the comment container from the copied row values on every bind.
            CommentBinder commentBinder = new CommentBinder();

            commentBinder.bind(mContainer, context, values);

            // The last comment has no divider
            View viewCommentDivider = mContainer.findViewById(R.id.viewCommentDivider);

            // Set in both branches for the same recycling reason as the padding.
            if (cursor.isLast()) {
                viewCommentDivider.setVisibility(View.GONE);
            } else {
                viewCommentDivider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = View.inflate(context, R.layout.item_feed_view, null);
            FontUtils.setFont(view);
            return view;
        }
    }

    /**
     * Binds the single post row, with its detail block and the load-more text.
     */
    private class PostAdapter extends CursorAdapter {

        public PostAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View rootView, Context context, Cursor cursor) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLayoutSwipeRefresh.setRefreshing(false);
                }
            });

            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);

            View viewTop = rootView.findViewById(R.id.containerTop);
            viewTop.setVisibility(View.GONE);
            View viewComment = rootView.findViewById(R.id.containerComment);
            viewComment.setVisibility(View.VISIBLE);

            // The post row starts one action-bar height down.
            rootView.setPadding(0,
                    context.getResources()
                            .getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material),
                    0,
                    0);

            // The post shows only the top container
            viewTop.setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.GONE);

            View mContainer = rootView.findViewById(R.id.containerTop);

            PostDetailBinder commentBinder = new PostDetailBinder();

            commentBinder.bind(mContainer, context, values);

            TextView mTextLoadMore = (TextView) rootView.findViewById(R.id.textLoadMore);

            mTextLoadMore.setAllCaps(true);

            FontUtils.setFont(mTextLoadMore, Typeface.BOLD);

            // The listener is cleared first, so only the show-more branch leaves the text
            // clickable.
            mTextLoadMore.setOnClickListener(null);
            // Checks run in order: loading, no comments, all loaded, more to show. Example:
            // feed_comments_count 12 with 5 loaded shows the show-more text with 7 and the plural
            // form for 7.
            if (mIsLoadingComments) {
                AppLog.d(TAG, "mIsLoadingComments");
                mTextLoadMore.setText(getResources().getString(R.string.txt_post_detail_loading_comments));
            } else if (Integer.valueOf(0).equals(values.getAsInteger("comments_count"))) {
                mTextLoadMore.setText(getResources().getString(R.string.txt_post_detail_no_comments));
            } else if (values.containsKey("feed_comments_count")
                    && values.getAsInteger("feed_comments_count") != null
                    && values.getAsInteger("feed_comments_count").equals(mCommentCount)) {
                mTextLoadMore.setText(getResources().getString(R.string.txt_post_detail_all_comments));
            } else {
                Integer commentsCount = null;

                if (values.containsKey("feed_comments_count")) {
                    commentsCount = values.getAsInteger("feed_comments_count");
                }

                if (commentsCount == null) {
                    mTextLoadMore.setText(getResources().getString(R.string.txt_post_detail_show_more_comments));
                } else {
                    mTextLoadMore.setText(getResources().getString(R.string.txt_post_detail_show_more) +
                            (commentsCount - mCommentCount) +
                            getResources().getQuantityString(R.plurals.comments, commentsCount - mCommentCount));

                }
                mTextLoadMore.setOnClickListener(onLoadMoreClickListener);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = View.inflate(context, R.layout.item_feed_view, null);
            FontUtils.setFont(view);
            return view;
        }
    }

    /**
     * Only flips the flag, without notifying the adapter, so the new text appears when the post
     * row is next bound; callbacks arrive only while registered.
     */
    private ProgressBroadcastReceiver mCommentsLoadReceiver = new ProgressBroadcastReceiver() {
        @Override
        public void onLoading(Uri uri) {
            mIsLoadingComments = true;
        }

        @Override
        public void onFinished(Uri uri) {
            mIsLoadingComments = false;
        }
    };

    private View.OnClickListener onSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AppLog.d(TAG, "sending text");

            // Hides the keyboard first, then reads the text from the same field.
            AppUtils.hideKeyBoard(getActivity(), (EditText)getView().findViewById(R.id.editComment));

            final String text = ((EditText) getView().findViewById(R.id.editComment)).getText().toString();

            // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text is
            // still sent.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.txt_toast_empty_comment),
                        Toast.LENGTH_LONG
                ).show();
            } else {
                new ViewBlockingApiTask<CommentResponse>(getActivity(), mImageSend) {
                    @Override
                    protected void onOkay(CommentResponse response) {
                        // On success the input is cleared, and the flag makes the next comments
                        // load scroll to the end. The post is then force-reloaded so the new
                        // comment arrives through the loader.
                        if (response.status.success) {
                            mEditComment.setText(null);
                            isCommentSending = true;
                            DataServiceHelper.startLoadUri(
                                    mContext,
                                    UriUtils
                                            .post(mPostId)
                                            .force()
                                            .build());
                            showMessage(getResources().getString(R.string.txt_toast_comment_sended));
                        }
                    }

                    @Override
                    protected CommentResponse call() throws IOException {
                        // Anonymous users get an IOException instead of a request.
                        UserCredentials uc = UserCredentials.load(getActivity());
                        if (uc.getIsAnonymous()) {
                            throw new IOException("Anonymous user tried to make action");
                        }
                        return Api.createComment(uc.getId(), mPostId, text);
                    }
                }.execute();
            }
        }
    };

    /**
     * Shows the loading text at once, then requests the next page with the offset set to the
     * loaded count and the key from the first comment row. For example, 20 loaded comments request
     * from offset 20.
     */
    private View.OnClickListener onLoadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TextView actionView = (TextView) v;

            actionView.setText(getResources().getString(R.string.txt_post_detail_loading_comments));

            View view = mListPostAndComments.getChildAt(mListPostAndComments.getLastVisiblePosition() -
                    mListPostAndComments.getFirstVisiblePosition());

            isLoadingMoreComments = true;
            offsetTop = view == null ? 0 : v.getTop();

            AppLog.d("mLog", "offsetTop " + offsetTop);
            AppLog.d(TAG, "mCommentsKey " + mCommentsKey);
            DataServiceHelper.startLoadUri(getActivity(),
                    UriUtils
                            .post(mPostId)
                            .comments()
                            .offset(mCommentCount)
                            .key(mCommentsKey)
                    .build());
        }
    };

}
