/*
 * Shows a leaderboard for one of three categories (karma, level or quiz) as a list of users, with
 * a header row above it for the signed-in user. The list rows come from a cursor on the
 * leaderboard content URI, which getUri builds from mFeedType and MyAdapter binds. The header's
 * data comes from two server calls that onRefresh starts. Choosing a category through
 * setActiveFilter or the action-bar navigation sets mFeedType and then calls onRefresh. mFeedType
 * is the shared state read by the URI, the position request, the header and every row, so each
 * must follow the same category.
 */
package ru.daldeno.screen.statistics;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.IOException;
import java.util.ArrayList;

import ru.daldeno.DataProvider;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.fragments.AbstractFeedFragment;
import ru.daldeno.proto.LeaderboardPositionResponse;
import ru.daldeno.proto.UserResponse;
import ru.daldeno.proto.entities.Leaderboard;
import ru.daldeno.proto.entities.User;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;

public class StatisticsFragment extends AbstractFeedFragment implements SwipeRefreshLayout.OnRefreshListener, ActionBar.OnNavigationListener {
    private ArrayList<String> mArrayData;
    private ArrayAdapter<String> mSpinnerAdapter;

    private LinearLayout mLayoutBottom;
    private LinearLayout mLayoutTop;

    /**
     * Active category; it starts at karma and changes only in setActiveFilter and
     * onNavigationItemSelected, and both call onRefresh afterwards.
     */
    private Leaderboard mFeedType = Leaderboard.LEADERBOARD_KARMA;

    /**
     * Signed-in user's rank in the active category, set by GetPositionTask; while null the header
     * shows no rank.
     */
    private Integer mPosition;

    private TextView mTextPosition;

    private TextView mTextUsername;

    private TextView mTextSupportValue;

    private TextView mTextValue;

    /**
     * Signed-in user as fetched by RetrieveUserTask; while null updateHeader blanks every header
     * field.
     */
    private User mUser;

    private View mViewHeader;

    private View.OnClickListener OnPositionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Reads a user id from the clicked view's tag and opens that user's feed. bindView tags each
     * row's username with source_id, but the header username is never tagged, so a click on it
     * finds null and does nothing.
     */
    private View.OnClickListener OnUsernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer userID = (Integer) v.getTag();
            if (userID != null) {
                FeedActivity.startForUser(v.getContext(), userID);
            }
        }
    };

    /**
     * Casts the host to StatisticsActivity, so this fragment must live in that activity; index 0
     * is the karma entry in the mapping used by setActiveFilter.
     */
    private View.OnClickListener OnEarnedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((StatisticsActivity) getActivity()).getSpinner().setSelection(0);
        }
    };

    private View.OnClickListener OnCurrentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((StatisticsActivity) getActivity()).getSpinner().setSelection(1);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The URI carries the category name, so it gives a different query after every change of
     * mFeedType.
     */
    @Override
    protected Uri getUri() {
        return new UriUtils(DataProvider.Leaderboard.CONTENT_URI)
                .feedType(mFeedType.toString()).build();
    }

    @Override
    protected CursorAdapter createAdapter() {
        // Starts without a cursor; rows appear once the loader delivers data.
        return new MyAdapter(getActivity(), null, 0);
    }

    /**
     * Index 0 selects karma, 1 level and 2 quiz; any other index keeps the current category but
     * still refreshes.
     */
    public void setActiveFilter(int position) {
        switch (position) {
            case 0:
                mFeedType = Leaderboard.LEADERBOARD_KARMA;
                break;
            case 1:
                mFeedType = Leaderboard.LEADERBOARD_LEVEL;
                break;
            case 2:
                mFeedType = Leaderboard.LEADERBOARD_QUIZ;
                break;
        }
        this.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Hides the toolbar view from the inherited layout.
        getViewToolbar().setVisibility(View.GONE);
        return result;
    }

    /**
     * Fills the header from mUser and mPosition using the same per-category formatting as the
     * rows. It dereferences the header views without checks, so it may run only after
     * addToMergeAdapter has created them.
     */
    private void updateHeader() {
        if (mUser == null) {
            mTextPosition.setText(null);
            mTextUsername.setText(null);
            mTextValue.setText(null);
            mTextSupportValue.setText(null);
        } else {
            switch (mFeedType) {
                case LEADERBOARD_KARMA:
                    // The name comes from the stored credentials, not from mUser.
                    mTextUsername.setText(UserCredentials.load(KrvdApplication.getInstance()
                            .getApplicationContext()).getUsername());
                    mTextValue.setText(AppUtils.karmaToString(mUser.attributes.karma_income));
                    mTextSupportValue.setText("");
                    break;
                case LEADERBOARD_LEVEL:
                    mTextUsername.setText(UserCredentials.load(KrvdApplication.getInstance()
                            .getApplicationContext()).getUsername());
                    mTextValue.setText("" + AppUtils.formatInteger(mUser.attributes.level));
                    mTextSupportValue.setText("");
                    break;
                case LEADERBOARD_QUIZ:
                    mTextUsername.setText(UserCredentials.load(KrvdApplication.getInstance()
                            .getApplicationContext()).getUsername());
                    mTextValue.setText(
                            "" + AppUtils.formatInteger(mUser.attributes.quiz_success));
                    // With no quizzes played the rate stays blank. Otherwise "%.2f" gives two
                    // decimals in the default locale, so a rate of 62.5 prints "(62.50%)", or
                    // "(62,50%)" where the comma is the decimal separator.
                    if (mUser.attributes.quiz_total == 0) {
                        mTextSupportValue.setText("");
                    } else {
                        mTextSupportValue.setText(
                                "(" + String.format("%.2f", AppUtils.calculateWinRate(mUser.attributes.quiz_success, mUser.attributes.quiz_total)) + "%)");
                    }
                    break;
            }

            // The rank may arrive before or after the user, and each response redraws the header
            // with whatever has arrived so far.
            if (mPosition == null) {
                mTextPosition.setText(null);
            } else {
                mTextPosition.setText(mPosition.toString());
            }
        }
    }

    @Override
    protected void addToMergeAdapter(MergeAdapter mergeAdapter, LayoutInflater inflater) {
        // The header views are kept in fields because updateHeader and onRefresh rewrite them
        // after each response.
        mViewHeader = inflater.inflate(R.layout.item_statistics_header, null, false);
        mTextPosition = (TextView) mViewHeader.findViewById(R.id.textPosition);
        FontUtils.setFont(mTextPosition, Typeface.BOLD);
        mTextPosition.setOnClickListener(OnPositionClickListener);
        mTextUsername = (TextView) mViewHeader.findViewById(R.id.textUsername);
        FontUtils.setFont(mTextUsername, Typeface.BOLD);
        mTextUsername.setOnClickListener(OnUsernameClickListener);
        mTextValue = (TextView) mViewHeader.findViewById(R.id.textValue);
        FontUtils.setFont(mTextValue, Typeface.BOLD);
        mTextSupportValue = (TextView) mViewHeader.findViewById(R.id.textSupportValue);
        FontUtils.setFont(mTextSupportValue, Typeface.NORMAL);

        // The header is added to the merge adapter as a single view entry, alongside the list
        // rows.
        mergeAdapter.addView(mViewHeader);
    }

    @Override
    public void onDismiss(@android.support.annotation.NonNull ViewGroup viewGroup, @android.support.annotation.NonNull int[] ints) {
    }

    /**
     * Fetches the signed-in user by the id in the stored credentials and redraws the header on
     * success.
     */
    class RetrieveUserTask extends ViewBlockingApiTask<UserResponse> {

        public RetrieveUserTask(Context context, View control) {
            super(context, control);
        }

        @Override
        protected UserResponse call() throws IOException {
            return Api.retrieveUser(UserCredentials.load(mContext).getId());
        }

        @Override
        protected void onOkay(UserResponse response) {
            mUser = response.user;
            updateHeader();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
        }
    }

    class GetPositionTask extends ViewBlockingApiTask<LeaderboardPositionResponse> {

        public GetPositionTask(Context context, View control) {
            super(context, control);
        }

        @Override
        protected LeaderboardPositionResponse call() throws IOException {
            // Reads mFeedType when the request runs, so the rank returned matches the category
            // active at that moment.
            return Api.getUserLeaderboardPosition(mFeedType);
        }

        @Override
        protected void onOkay(LeaderboardPositionResponse response) {
            mPosition = response.position;
            updateHeader();
        }

        @Override
        protected void onFinally() {
            super.onFinally();
        }
    }


    @Override
    public void onRefresh() {
        // The old rank is cleared at once so the previous category's number is not shown while the
        // new one is loading.
        super.onRefresh();
        if (mTextPosition != null) {
            mTextPosition.setText(null);
        }
        // The two requests run independently and in no fixed order; each redraws the header when
        // it succeeds.
        new RetrieveUserTask(getActivity(), null).execute();
        new GetPositionTask(getActivity(), null).execute();
    }


    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Same index-to-category mapping as setActiveFilter.
        switch (itemPosition) {
            case 0:
                mFeedType = Leaderboard.LEADERBOARD_KARMA;
                break;
            case 1:
                mFeedType = Leaderboard.LEADERBOARD_LEVEL;
                break;
            case 2:
                mFeedType = Leaderboard.LEADERBOARD_QUIZ;
                break;
        }
        onRefresh();
        // Returning false reports the navigation event as not handled, although the category has
        // been switched and refreshed.
        return false;
    }

    /**
     * Binds each leaderboard cursor row to a row layout, formatting the value by the active
     * category.
     */
    class MyAdapter extends CursorAdapter {

        private class ViewHolder {
            TextView mTextPosition;
            TextView mTextUsername;
            TextView mTextValue;
            TextView mTextSupportValue;
        }

        public MyAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder keeps the four view lookups, so bindView does not search the row layout
            // again on reuse.
            ViewHolder holder = new ViewHolder();

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_statistics, parent, false);
            holder.mTextPosition = (TextView) view.findViewById(R.id.textPosition);
            holder.mTextSupportValue = (TextView) view.findViewById(R.id.textSupportValue);
            holder.mTextValue = (TextView) view.findViewById(R.id.textValue);
            holder.mTextUsername = (TextView) view.findViewById(R.id.textUsername);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // Fonts are reapplied on every bind, including for recycled rows.
            FontUtils.setFont(holder.mTextPosition, Typeface.NORMAL);
            FontUtils.setFont(holder.mTextUsername, Typeface.NORMAL);
            FontUtils.setFont(holder.mTextValue, Typeface.BOLD);
            FontUtils.setFont(holder.mTextSupportValue, Typeface.NORMAL);

            // считываем данные из БД
            Integer level = cursor.getInt(cursor.getColumnIndex("level"));
            Integer karma_income = cursor.getInt(cursor.getColumnIndex("karma_income"));
            Integer quiz_success = cursor.getInt(cursor.getColumnIndex("quiz_success"));
            Integer quiz_total = cursor.getInt(cursor.getColumnIndex("quiz_total"));
            // source_id is the user id that the username click later opens.
            Integer userId = cursor.getInt(cursor.getColumnIndex("source_id"));
            // feed_row counts from zero, so row 0 is shown as position 1.
            Integer position = cursor.getInt(cursor.getColumnIndex("feed_row")) + 1;
            String userName = cursor.getString(cursor.getColumnIndex("username"));

            // начинаем выставлять данные
            switch (mFeedType) {
                case LEADERBOARD_KARMA:
                    holder.mTextValue.setText(AppUtils.karmaToString(karma_income));
                    holder.mTextSupportValue.setText(""); //нет значения
                    break;
                case LEADERBOARD_LEVEL:
                    holder.mTextValue.setText("" + AppUtils.formatInteger(level));
                    holder.mTextSupportValue.setText("");
                    break;
                case LEADERBOARD_QUIZ:
                    holder.mTextValue.setText("" + AppUtils.formatInteger(quiz_success));
                    // Same two-decimal, locale-dependent format as the header, but it is printed
                    // for every row, including rows where quiz_total is 0.
                    holder.mTextSupportValue.setText("(" + String.format("%.2f", AppUtils.calculateWinRate(quiz_success, quiz_total)) + "%)");
                    break;
            }

            holder.mTextPosition.setOnClickListener(OnPositionClickListener);
            // Read back by OnUsernameClickListener to open this user's feed.
            holder.mTextUsername.setTag(userId);
            holder.mTextUsername.setOnClickListener(OnUsernameClickListener);

            holder.mTextPosition.setText(Integer.toString(position));
            holder.mTextUsername.setText(userName);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Redraws the header whenever list data is reloaded, so its value follows the current
        // mFeedType.
        updateHeader();
    }
}
