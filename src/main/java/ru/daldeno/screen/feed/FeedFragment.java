/*
 * A feed list fragment built on AbstractFeedFragment that queries the content Uri passed under
 * TASK_ID using the CONDITION and KEY arguments, hides the inherited toolbar, and binds each row
 * into a post card. Rows whose cursor has no user_id column get both the card and the progress bar
 * hidden. The last row gets extra bottom padding and a progress bar while its status is set and
 * not 1. Tapping the photo opens PostDetailActivity for that row's source_id and item_id, and
 * FeedPostBinder fills the rest from a ContentValues copy of the row.
 */
package ru.daldeno.screen.feed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.fragments.AbstractFeedFragment;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;

public class FeedFragment extends AbstractFeedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "PostFeedFragment";

    /**
     * These keys match the intent extras that FeedActivity's startFor methods set and pass on
     * unchanged as fragment arguments.
     */
    public static final String CONDITION = "condition";
    public static final String KEY = "key";
    public static final String SELECTED_ID = "selected_id";
    public static final String TASK_ID = "task_id";
    public static final String TYPE = "type";

    protected Handler mHandler = new Handler();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The hosting FeedActivity supplies its own toolbar, so the inherited one is hidden.
        getViewToolbar().setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String key = args.getString(KEY);

        if (args.containsKey(SELECTED_ID)) {
            Integer.valueOf(args.getInt(SELECTED_ID));
        }

        // The condition holds exactly one ?, which the key fills, for example "item_id = ?" with
        // "42".
        String condition = args.getString(CONDITION);
        AppLog.d(TAG, "querying for " + key);

        // This variable fills the sort order parameter of CursorLoader; as null it leaves row
        // order to the provider.
        String selection = null;

        return new CursorLoader(getActivity(),
                getUri(),
                DataProvider.BaseColumns.ALL,
                condition,
                new String[]{key},
                selection);
    }

    @Override
    public Uri getUri() {
        // Reads back the Uri the activity stored under TASK_ID; absent, it returns null.
        Uri result = getArguments().getParcelable(TASK_ID);
        return result;
    }

    @Override
    public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {

    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts without a cursor and has none until a cursor is supplied to it.
        return new Adapter(getActivity(), null, 0);
    }


    class Adapter extends CursorAdapter {


        public Adapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_idle_post, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // A cursor without a user_id column has no post to show, so the card and progress bar
            // are both hidden.
            if (cursor.getColumnIndex("user_id") == -1) {
                view.findViewById(R.id.cardView).setVisibility(View.GONE);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);

                // Only the final row, at position getCount() - 1, may show the loading spinner and
                // extra padding.
                if (cursor.getPosition() == getCount() - 1) {
                    int source_id = cursor.getInt(cursor.getColumnIndex("source_id"));
                    int status_id_index = cursor.getColumnIndex("status");
                    // the last row shows a progress bar while its status is set and not 1
                    if (source_id != -1
                            && status_id_index != -1
                            && (status_id_index == -1
                                    || (!cursor.isNull(status_id_index)
                                    && cursor.getInt(status_id_index) != 1))) {
                        // For example, source_id 5 with status 2 shows the spinner, while status
                        // 1, a NULL status, a missing status column or source_id -1 hides it.
                        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    // The last card is padded at the bottom by the app_logo_bnt_height dimension;
                    // every other row resets to zero padding because views are recycled between
                    // positions.
                    int cardMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.app_logo_bnt_height);
                    view.setPadding(0, 0, 0, cardMarginBottom);
                } else {
                    view.setPadding(0, 0, 0, 0);
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
                RoundedImageView mImagePhoto = (RoundedImageView) view.findViewById(R.id.imagePhoto);
                // Both ids are copied into finals so the click listener keeps this row's values
                // after the cursor moves on.
                final int postId = cursor.getInt(cursor.getColumnIndex("source_id"));
                final int item_id = cursor.getInt(cursor.getColumnIndex("item_id"));
                mImagePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mContext is the context held by CursorAdapter.
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("source_id", postId);
                        intent.putExtra("item_id", item_id);
                        mContext.startActivity(intent);
                    }
                });

                String mediaURL = cursor.getString(cursor.getColumnIndex("media_url"));
                if (null != mediaURL) {
                    // The stored URL is rewritten to its thumbnail size before Picasso loads it.
                    mediaURL = AppUtils.getResizedMediaUri(mediaURL, Media.Size.MEDIA_SIZE_THUMBNAIL);
                    Picasso.with(getActivity()).load(mediaURL).into(mImagePhoto);
                } else {
                    // With no media, any pending load is cancelled and the image cleared, so a
                    // recycled view neither keeps nor later receives another row's photo.
                    Picasso.with(getActivity()).cancelRequest(mImagePhoto);
                    mImagePhoto.setImageDrawable(null);
                }

                view.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                // The current row is copied into ContentValues so FeedPostBinder can bind the
                // remaining fields; a new binder is made for every row.
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                FeedPostBinder mFieldsBinder = new FeedPostBinder();
                mFieldsBinder.bind(view, context, cv);
            }
        }
    }
}
