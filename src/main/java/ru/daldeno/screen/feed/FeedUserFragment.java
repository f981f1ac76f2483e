/*
 * Shows one user's feed with a profile header above the posts. onCreateView hides the toolbar,
 * asks DataServiceHelper to load the user named by the "key" argument, and starts loader 2. That
 * loader queries the Users table for the same source_id. addToMergeAdapter appends the header
 * view, and onLoadFinished fills it from the first row of loader 2's cursor. All other loader ids
 * go to FeedFragment.
 */
package ru.daldeno.screen.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;

public class FeedUserFragment extends FeedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Inflated in addToMergeAdapter and filled in onLoadFinished when the profile row arrives.
     */
    private View mHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        getViewToolbar().setVisibility(View.GONE);

        // key must be a numeric user id, since Integer.valueOf throws NumberFormatException on
        // anything else.
        String key = getArguments().getString("key");

        DataServiceHelper.startLoadUri(getActivity(), UriUtils.user(Integer.valueOf(key)).build());


        // Loader id 2 is kept for the profile query. The same arguments bundle passes key on to
        // onCreateLoader.
        getLoaderManager().initLoader(2, getArguments(), this);

        return rootView;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader;
        // Selects the Users row whose source_id equals the key, for example key "42" gives
        // selection args {"42"}.
        if (id == 2) {

            String key = args.getString("key");

            loader = new CursorLoader(getActivity(), DataProvider.Users.CONTENT_URI, DataProvider.Users.ALL, "source_id =?", new String[]{key}, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    protected void addToMergeAdapter(MergeAdapter mergeAdapter, LayoutInflater inflater) {
        // The header is appended after whatever FeedFragment adds to the merge adapter.
        super.addToMergeAdapter(mergeAdapter, inflater);
        mHeaderView = inflater.inflate(R.layout.item_feed_profile, null);
        mergeAdapter.addView(mHeaderView);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 2) {
            // An empty cursor leaves the header unchanged.
            if (data.moveToFirst()) {

                String text = data.getString(data.getColumnIndex("username"));
                TextView mTextUserName = (TextView) mHeaderView.findViewById(R.id.textUserName);
                mTextUserName.setText(text);
                FontUtils.setFont(mTextUserName, 1);

                mTextUserName = (TextView) mHeaderView.findViewById(R.id.textLevel);
                text = data.getString(data.getColumnIndex("level"));
                mTextUserName.setText(text);
                FontUtils.setFont(mTextUserName, 1);

                TextView mTextLevelTitle = (TextView) mHeaderView.findViewById(R.id.textLevelTitle);
                TextView mTextKarmaTitle = (TextView) mHeaderView.findViewById(R.id.textKarmaTitle);

                mTextKarmaTitle.setAllCaps(true);
                mTextLevelTitle.setAllCaps(true);

                FontUtils.setFont(mTextKarmaTitle, 0);
                FontUtils.setFont(mTextLevelTitle, 0);

                TextView mTextKarma = (TextView) mHeaderView.findViewById(R.id.textKarma);


                // Karma shows "?" when user_rating is NULL or the row has no source_id. Only when
                // both are present is the formatted number shown.
                Integer karma = null;
                if (!data.isNull(data.getColumnIndex("user_rating")))
                    karma = data.getInt(data.getColumnIndex("user_rating"));

                if (data.getString(data.getColumnIndex("source_id")) != null && karma != null)
                    mTextKarma.setText("" + AppUtils.formatInteger(karma));
                else
                    mTextKarma.setText("?");
                FontUtils.setFont(mTextKarma, 1);

                TextView mTextPostCount = (TextView) mHeaderView.findViewById(R.id.textPostCount);
                // Both counts are read as strings and parsed before formatting. Further down, the
                // same columns are read as ints to pick plural titles, so for example counts 1 and
                // 5 can select different posts/comments quantity strings.
                text = data.getString(data.getColumnIndex("user_post_count"));
                mTextPostCount.setText("" + AppUtils.formatInteger(Integer.parseInt(text)));
                TextView mTextCommentCount = (TextView) mHeaderView.findViewById(R.id.textCommentsCount);
                text = data.getString(data.getColumnIndex("user_comment_count"));
                mTextCommentCount.setText("" + AppUtils.formatInteger(Integer.parseInt(text)));


                FontUtils.setFont(mTextPostCount, 1);
                FontUtils.setFont(mTextCommentCount, 1);

                mTextPostCount.setAllCaps(true);
                mTextCommentCount.setAllCaps(true);


                TextView mTextWeight = (TextView) mHeaderView.findViewById(R.id.textWeight);
                text = data.getString(data.getColumnIndex("power"));
                mTextWeight.setText(text);

                FontUtils.setFont(mTextWeight, 1);

                TextView mTextWeightTitle = (TextView) mHeaderView.findViewById(R.id.textWeightTitle);

                mTextWeightTitle.setAllCaps(true);

                FontUtils.setFont(mTextWeightTitle, 0);

                TextView mTextPostTitle = (TextView) mHeaderView.findViewById(R.id.textPostTitle);
                TextView mTextCommentTitle = (TextView) mHeaderView.findViewById(R.id.textCommentsTitle);

                mTextPostTitle.setText("" + getResources().getQuantityString(R.plurals.posts, data.getInt(data.getColumnIndex("user_post_count"))));
                mTextCommentTitle.setText("" + getResources().getQuantityString(R.plurals.comments, data.getInt(data.getColumnIndex("user_comment_count"))));
                mTextPostTitle.setAllCaps(true);
                mTextCommentTitle.setAllCaps(true);
                FontUtils.setFont(mTextPostTitle, 0);
                FontUtils.setFont(mTextCommentTitle, 0);


                ImageView imageUserpic = (ImageView) mHeaderView.findViewById(R.id.imageUserpic);

                // Gender "1" picks avatar index 1 and any other value picks 0. The colour string
                // is converted by MisterUtils the same way FeedPostBinder does it.
                boolean iswoman = "1".equals(data.getString(data.getColumnIndex("gender")));
                String color = data.getString(data.getColumnIndex("user_color"));
                int resId = MisterUtils.getFeedResourceId(MisterUtils.fromString(color), iswoman ? 1 : 0);
                imageUserpic.setImageResource(resId);
            }
        } else {
            // Loader results other than the profile query are handled by FeedFragment.
            super.onLoadFinished(loader, data);
        }
    }
}
