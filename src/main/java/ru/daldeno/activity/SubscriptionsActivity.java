/*
 * Shows the user's subscriptions on two swipeable pages, people and tags, with a custom tab strip
 * and a toolbar title that follow the current page. Each page fragment reads rows from
 * DataProvider through a CursorLoader filtered on the term column. Typing in the search box
 * restarts that loader at once and, after a 400 ms pause, asks DataServiceHelper to load results
 * for the typed term. A ProgressBroadcastReceiver, registered from onResume to onPause, drives a
 * progress bar and keeps the list visible while a load runs. Each row's toggle starts a subscribe
 * or unsubscribe task and flips the row's active flag in the provider at once.
 */
package ru.daldeno.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.tasks.SubscribePersonTask;
import ru.daldeno.tasks.SubscribeTagTask;
import ru.daldeno.tasks.UnsubscribePersonTask;
import ru.daldeno.tasks.UnsubscribeTagTask;
import ru.daldeno.tasks.UnsubscribeTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;
import ru.daldeno.view.ActionBarCustomTabs;
import ru.daldeno.view.CheckableImageView;

/**
 * Hosts the two pages and keeps the ViewPager and the ActionBarCustomTabs radio group in step: a
 * swipe checks the matching tab, and checking a tab moves the pager.
 */
public class SubscriptionsActivity extends BaseActivity {

    //==============================================================================================
    // VIEWS
    //==============================================================================================

    private Toolbar mToolbar;
    /**
     * Starts with the users title and is replaced with the adapter's page title on every page
     * change.
     */
    private TextView mTextTitle;

    private ViewPager mViewPager;
    /**
     * Tab indices are used directly as pager positions in both directions, so the order of addItem
     * calls must match the adapter's page order.
     */
    private ActionBarCustomTabs mCustomTabs;
    private RelativeLayout mLayoutTabs;

    //==============================================================================================
    // EXTRA INFO
    //==============================================================================================

    private SectionsPagerAdapter mSectionsPagerAdapter;

    //==============================================================================================
    // LIFECYCLE
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle);
        mTextTitle.setText(R.string.txt_subscriptions_users);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setLogo(R.drawable.icon_logo_navibar);

        mLayoutTabs = (RelativeLayout) findViewById(R.id.layoutTabs);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle);

        // FragmentPagerAdapter keeps the fragments it creates in this manager, so getItem is
        // called only when a page's fragment doesn't exist yet.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // On a page change the title and the checked tab follow the new position; for example,
        // swiping to position 1 shows the tags title and checks the second icon.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                       @Override
                       public void onPageSelected(int pos) {
                           mTextTitle.setText(mSectionsPagerAdapter.getPageTitle(pos));
                           mCustomTabs.check(pos);
                       }
                   }

        );
        mViewPager.setCurrentItem(0);

        // Icons are added in page order, users then tags, so tab i corresponds to page i.
        mCustomTabs = new ActionBarCustomTabs(this);
        mCustomTabs.addItem(R.drawable.icon_navi_user);
        mCustomTabs.addItem(R.drawable.icon_navi_tag);

        mCustomTabs.addTabsToLayout(mLayoutTabs);
        // Checking tab i moves the pager to page i, and the pager listener then calls check(i) on
        // the tab that is already checked.
        mCustomTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                mViewPager.setCurrentItem(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is enabled but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate acts like the back key. After onBackPressed,
            // control falls into the empty default, and the method still returns the superclass
            // result.
            case android.R.id.home: {
                onBackPressed();
            }

            default: {

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fixed two-page adapter. Positions other than 0 and 1 would give a null fragment and a null
     * title, and getCount of 2 keeps the pager from asking for them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private static final int PAGE_COUNT = 2;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new UsersSubscriptionsFragment();
                    break;
                case 1:
                    f = new TagsSubscriptionsFragment();
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same string resources as onCreate, so page 0's title matches the one shown
            // before any swipe.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.txt_subscriptions_users);
                    break;
                case 1:
                    title = getString(R.string.txt_subscriptions_tags);
                    break;
            }
            return title;
        }
    }


    /**
     * People page. It lists UserSubscriptions rows for the current search term, shows load
     * progress from broadcasts, and lets each row be toggled through person tasks.
     */
    public static class UsersSubscriptionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

        //==============================================================================================
        // VIEWS
        //==============================================================================================

        protected ListView mListView;
        protected TextView mTextNoItems;

        protected EditText mEditSearch;
        protected SmoothProgressBar mSmoothProgressBar;

        //==============================================================================================
        // EXTRA INFO
        //==============================================================================================

        protected CursorAdapter mAdapter;

        /**
         * True between the receiver's onLoading and onFinished. setNothingVisibility reads it so
         * that an empty result during a running load does not show the no-items text.
         */
        protected boolean mLoading;
        /**
         * onLoading starts the bar, sets the flag and shows the list. onFinished only stops the
         * bar and clears the flag, and leaves visibility to the next onLoadFinished.
         */
        protected ProgressBroadcastReceiver mProgressBroadcastReceiver = new ProgressBroadcastReceiver() {

            @Override
            public void onLoading(Uri uri) {
                mSmoothProgressBar.progressiveStart();

                mLoading = true;
                setNothingVisibility(false);
            }

            @Override
            public void onFinished(Uri uri) {
                mLoading = false;
                mSmoothProgressBar.progressiveStop();
            }
        };

        //==============================================================================================
        // LIFECYCLE
        //==============================================================================================


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Builds the query from the optional "term" argument. A null bundle or an empty term
            // selects rows whose term column is null or ''; otherwise only rows whose term equals
            // the text are selected, passed as a bound argument. For example, initLoader with null
            // args gives the no-term rows, and typing "anna" gives "term = ?" with {"anna"}.
            String selection = null;
            String[] selectionArgs = null;
            String term = null;

            if (args != null) {
                term = args.getString("term");
            }

            if (TextUtils.isEmpty(term)) {
                selection = "term is null or term = ''";
            } else {
                selection = "term = ?";
                selectionArgs = new String[]{term};
            }

            // Every column that bindView reads must be in this projection, or getColumnIndex
            // returns -1 for it there.
            return new CursorLoader(getActivity(),
                    DataProvider.UserSubscriptions.CONTENT_URI,
                    new String[]{"_id",
                            "username",
                            "source_id",
                            "person_id",
                            "active",
                            "user_color",
                            "gender"},
                    selection,
                    selectionArgs,
                    null);
        }

        /**
         * Gives onCreateView an adapter with no cursor; it gets one only when the loader delivers.
         */
        protected CursorAdapter createAdapter() {
            return new SubscriptionAdapter(getActivity(), null, 0);
        }

        /**
         * Starts a load of the users subscriptions URI built with this term and the force flag.
         */
        public void startSearch(String search) {
            DataServiceHelper.startLoadUri(this.getActivity(),
                    UriUtils.subscriptions().users()
                            .term(search)
                            .force()
                            .build());
        }

        /**
         * Users URI without term or force. onResume registers it with the receiver and asks for
         * its progress.
         */
        protected Uri getProgressUri() {
            return UriUtils.subscriptions().users().build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_subscriptions_users, null);
            FontUtils.setFont(v);

            mTextNoItems = (TextView) v.findViewById(R.id.textNoItems);
            mListView = (ListView) v.findViewById(R.id.listView);

            mAdapter = createAdapter();

            mListView.setAdapter(mAdapter);

            // Loader id 0 with null args, so the first query uses the no-term selection; results
            // arrive in this fragment's onLoadFinished.
            getLoaderManager().initLoader(0, null, this);

            mEditSearch = (EditText) v.findViewById(R.id.editSearch);
            // On every edit, this watcher cancels any pending delayed search. Empty text reloads
            // the general subscriptions URI at once, while non-empty text schedules a search 400
            // ms later. In both cases the loader is restarted so that the list switches to the new
            // term's rows immediately.
            mEditSearch.addTextChangedListener(new TextWatcher() {

                // Created on the main thread while the view is built, so delayedSearch runs on the
                // main thread.
                Handler mHandler = new Handler();

                String mCurrentValue;

                // Runs only if no edit follows within 400 ms, because each edit removes the
                // pending run first. For example, typing "a" then "b" 100 ms apart cancels the "a"
                // run, and "ab" is searched 400 ms after the second key.
                Runnable delayedSearch = new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(mCurrentValue)) {
                            DataServiceHelper.startLoadUri(getActivity(),
                                    UriUtils.subscriptions()
                                            .force()
                                            .build());
                        } else {
                            startSearch(mCurrentValue);
                        }
                    }
                };

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mCurrentValue = s.toString();

                    // Removing before posting keeps at most one pending run, and it is always for
                    // the latest text.
                    mHandler.removeCallbacks(delayedSearch);

                    // Clearing the box reloads without a term right away rather than after the
                    // delay.
                    if (TextUtils.isEmpty(mCurrentValue)) {
                        DataServiceHelper.startLoadUri(getActivity(),
                                UriUtils.subscriptions()
                                        .force()
                                        .build());
                    }

                    if (!TextUtils.isEmpty(mCurrentValue)) {
                        mHandler.postDelayed(delayedSearch, 400);
                    }

                    // getActivity returns null once the fragment is detached, and the loader
                    // restart is skipped in that case.
                    if (getActivity() != null) {
                        Bundle b = new Bundle();
                        b.putString("term", mCurrentValue);
                        // restartLoader discards the previous query and calls onCreateLoader with
                        // this bundle, so the list follows the exact current text on each
                        // keystroke.
                        getLoaderManager().restartLoader(0, b, UsersSubscriptionsFragment.this);
                    }
                }
            });

            mSmoothProgressBar = (SmoothProgressBar) v.findViewById(R.id.smoothProgressBar);

            AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgressBar);

            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Both this page's URI and the general subscriptions URI used by the empty-search
            // reload are watched, so either kind of load moves the bar.
            Uri progressUri = getProgressUri();

            mProgressBroadcastReceiver.addUris(new Uri[]{progressUri, UriUtils.subscriptions().build()});

            IntentFilter intentFilter = new IntentFilter("ru.daldeno.actions.get_state");
            // Registered once per resume and unregistered in onPause, so the receiver only reacts
            // while the page is in the foreground.
            getActivity().registerReceiver(mProgressBroadcastReceiver, intentFilter);

            // Asked after registering, so that a reply about this URI's state can reach the
            // receiver.
            DataServiceHelper.askProgress(getActivity(), progressUri);
        }

        @Override
        public void onPause() {
            // Must stay paired with onResume, because unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(mProgressBroadcastReceiver);
            super.onPause();
        }

        /**
         * Shows the list when there are rows or a load is running, and the no-items text
         * otherwise; the two views are always in opposite states. For example, count 0 with no
         * load gives list INVISIBLE and text VISIBLE, while count 0 during a load gives list
         * VISIBLE and text INVISIBLE.
         */
        private void setNothingVisibility(boolean visible) {
            visible = visible || mLoading;

            mListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mTextNoItems.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        //==============================================================================================
        // LoaderManager Lifecycle
        //==============================================================================================

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // swapCursor does not close the previous cursor; the loader that produced it manages
            // it.
            mAdapter.swapCursor(data);
            setNothingVisibility(data.getCount() > 0);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor reference before the loader closes it, so the list can't read a
            // closed cursor.
            mAdapter.swapCursor(null);
        }

        /**
         * Row adapter. The subject hooks supply the person id, its feed and the person tasks, and
         * bindView combines them with the shared columns source_id, _id and active.
         */
        private class SubscriptionAdapter extends CursorAdapter {

            protected SubscriptionAdapter(Context context, Cursor c, int flags) {
                super(context, c, flags);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(R.layout.item_subscriptions_users, viewGroup, false);
            }

            protected Object getSubscriptionSubject(Cursor cursor) {
                // The subject is person_id boxed as an Integer. The click listener and both task
                // starters cast it back to Integer, so these methods must change together.
                return cursor.getInt(cursor.getColumnIndex("person_id"));
            }

            protected View.OnClickListener getOnItemClickListener(final Object subject) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the row itself, not the toggle, opens that person's feed.
                        FeedActivity.startForUser(mContext, (Integer) subject);
                    }
                };
            }

            protected String getSubjectName(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("username"));
            }

            protected void startSubjectSubscription(final Object subject, View viewForIndicator) {
                new SubscribePersonTask(mContext, viewForIndicator, (Integer) subject).execute();
            }

            protected void startSubjectUnsubscription(final Object subject, View viewForIndicator) {
                new UnsubscribePersonTask(mContext, viewForIndicator, (Integer) subject).execute();
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                final Object subject = getSubscriptionSubject(cursor);
                view.setOnClickListener(getOnItemClickListener(subject));

                // source_id may be null. sourceId holds whatever getInt returns then, but it is
                // used only when hasSourceId is true.
                final boolean hasSourceId = !cursor.isNull(cursor.getColumnIndex("source_id"));
                final int sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
                final int id = cursor.getInt(cursor.getColumnIndex("_id"));

                FontUtils.setFont(view);

                ImageView mImageUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
                TextView mTextUsername = (TextView) view.findViewById(R.id.textUserName);

                mTextUsername.setText(cursor.getString(cursor.getColumnIndex("username")));
                // The avatar drawable is chosen from the user_color text, parsed by MisterUtils,
                // together with the gender value.
                mImageUserPic.setImageResource(
                        MisterUtils.getDashResourceId(
                                MisterUtils.fromString(cursor.getString(cursor.getColumnIndex("user_color"))),
                                cursor.getInt(cursor.getColumnIndex("gender"))
                        )

                );

                final CheckableImageView mImageSubscribe = (CheckableImageView) view.findViewById(R.id.imageSubscribe);

                // List rows are recycled, so the previous row's listener is removed before the
                // checked state is set. A new listener is then attached that captures this row's
                // subject, sourceId and _id.
                mImageSubscribe.setOnClickListener(null);
                mImageSubscribe.setChecked(cursor.getInt(cursor.getColumnIndex("active")) == 1);

                mImageSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isChecked is treated as the state shown before this tap: unchecked means
                        // subscribe and checked means unsubscribe.
                        boolean checked = ((CheckableImageView) v).isChecked();

                        if (!checked) {
                            startSubjectSubscription(subject, v);
                        } else {
                            // An unsubscription with a known source_id uses UnsubscribeTask with
                            // that id; without one it uses the person task.
                            if (hasSourceId) {
                                new UnsubscribeTask(mContext, v, sourceId).execute();
                            } else {
                                startSubjectUnsubscription(subject, v);
                            }
                        }

                        // The local flag is flipped without waiting for the task: checked writes
                        // active 0, and unchecked writes 1. The update goes to the Subscriptions
                        // URI with this row's _id, not to the UserSubscriptions URI that the
                        // loader queries.
                        ContentValues cv = new ContentValues();
                        cv.put("active", checked ? 0 : 1);

                        mContext.getContentResolver().update(ContentUris.withAppendedId(DataProvider.Subscriptions.CONTENT_URI, id),
                                cv, null, null);
                    }
                });
            }
        }
    }

    /**
     * Tags page. It has the same flow as the people page, with the tag string as subject, the
     * TagSubscriptions URI, tag tasks and the tag feed.
     */
    public static class TagsSubscriptionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

        //==============================================================================================
        // VIEWS
        //==============================================================================================
        protected ListView mListView;
        protected TextView mTextNoItems;

        protected EditText mEditSearch;
        protected SmoothProgressBar mSmoothProgress;

        //==============================================================================================
        // EXTRA INFO
        //==============================================================================================

        protected CursorAdapter mAdapter;

        /**
         * Set and cleared by the receiver below, and read by setNothingVisibility to keep the list
         * shown during a load.
         */
        protected boolean mLoading;
        protected ProgressBroadcastReceiver mProgressBroadcastReceiver = new ProgressBroadcastReceiver() {

            @Override
            public void onLoading(Uri uri) {
                mSmoothProgress.progressiveStart();

                mLoading = true;
                setNothingVisibility(false);
            }

            @Override
            public void onFinished(Uri uri) {
                mLoading = false;
                mSmoothProgress.progressiveStop();
            }
        };

        //==============================================================================================
        // LIFECYCLE
        //==============================================================================================


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Same term selection as the people page; the projection holds only the four columns
            // the tag row binds.
            String selection = null;
            String[] selectionArgs = null;
            String term = null;

            if (args != null) {
                term = args.getString("term");
            }

            if (TextUtils.isEmpty(term)) {
                selection = "term is null or term = ''";
            } else {
                selection = "term = ?";
                selectionArgs = new String[]{term};
            }

            return new CursorLoader(getActivity(),
                    DataProvider.TagSubscriptions.CONTENT_URI,
                    new String[]{"_id",
                            "tag",
                            "source_id",
                            "active"},
                    selection,
                    selectionArgs,
                    null);
        }

        protected CursorAdapter createAdapter() {
            return new SubscriptionAdapter(getActivity(), null, 0);
        }

        /**
         * Starts a load of the tags subscriptions URI with this term and the force flag.
         */
        public void startSearch(String search) {
            DataServiceHelper.startLoadUri(this.getActivity(),
                    UriUtils.subscriptions().tags()
                            .term(search)
                            .force()
                            .build());
        }

        protected Uri getProgressUri() {
            return UriUtils.subscriptions().tags().build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_subscriptions_tags, null);
            FontUtils.setFont(v);

            mTextNoItems = (TextView) v.findViewById(R.id.textNoItems);
            mListView = (ListView) v.findViewById(R.id.listView);

            mAdapter = createAdapter();

            mListView.setAdapter(mAdapter);

            // Loader id 0 with null args starts with the no-term tag rows.
            getLoaderManager().initLoader(0, null, this);

            mEditSearch = (EditText) v.findViewById(R.id.editSearch);
            mEditSearch.addTextChangedListener(new TextWatcher() {

                Handler mHandler = new Handler();

                String mCurrentValue;

                Runnable delayedSearch = new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(mCurrentValue)) {
                            DataServiceHelper.startLoadUri(getActivity(),
                                    UriUtils.subscriptions()
                                            .force()
                                            .build());
                        } else {
                            startSearch(mCurrentValue);
                        }
                    }
                };

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mCurrentValue = s.toString();

                    // Cancelling first keeps at most one delayed search, and it uses the latest
                    // text.
                    mHandler.removeCallbacks(delayedSearch);

                    if (TextUtils.isEmpty(mCurrentValue)) {
                        DataServiceHelper.startLoadUri(getActivity(),
                                UriUtils.subscriptions()
                                        .force()
                                        .build());
                    }

                    if (!TextUtils.isEmpty(mCurrentValue)) {
                        mHandler.postDelayed(delayedSearch, 400);
                    }

                    if (getActivity() != null) {
                        Bundle b = new Bundle();
                        b.putString("term", mCurrentValue);
                        // Restarting with the current text makes the list show only tag rows
                        // stored under that exact term.
                        getLoaderManager().restartLoader(0, b, TagsSubscriptionsFragment.this);
                    }
                }
            });

            mSmoothProgress = (SmoothProgressBar) v.findViewById(R.id.smoothProgressBar);

            AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            Uri progressUri = getProgressUri();

            // The tags URI plus the general subscriptions URI, so an empty-search reload also
            // shows on this page's bar.
            mProgressBroadcastReceiver.addUris(new Uri[]{progressUri, UriUtils.subscriptions().build()});

            IntentFilter intentFilter = new IntentFilter("ru.daldeno.actions.get_state");
            getActivity().registerReceiver(mProgressBroadcastReceiver, intentFilter);

            DataServiceHelper.askProgress(getActivity(), progressUri);
        }

        @Override
        public void onPause() {
            // Paired with the registration in onResume; unregistering twice would throw.
            getActivity().unregisterReceiver(mProgressBroadcastReceiver);
            super.onPause();
        }

        /**
         * Same rule as the people page: rows or a running load show the list, and otherwise the
         * no-items text appears.
         */
        private void setNothingVisibility(boolean visible) {
            visible = visible || mLoading;

            mListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mTextNoItems.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        //==============================================================================================
        // LoaderManager Lifecycle
        //==============================================================================================

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.swapCursor(data);
            // getCount of the new cursor decides between the list and the no-items text, unless a
            // load is still running.
            setNothingVisibility(data.getCount() > 0);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mAdapter.swapCursor(null);
        }

        private class SubscriptionAdapter extends CursorAdapter {

            protected SubscriptionAdapter(Context context, Cursor c, int flags) {
                super(context, c, flags);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(R.layout.item_subscriptions_tags, viewGroup, false);
            }

            protected Object getSubscriptionSubject(Cursor cursor) {
                // The subject is the tag text as a String. The feed listener and the tag tasks
                // cast it back to String.
                return cursor.getString(cursor.getColumnIndex("tag"));
            }

            protected View.OnClickListener getOnItemClickListener(final Object subject) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the row outside the toggle opens the feed for this tag.
                        FeedActivity.startForTag(mContext, (String) subject);
                    }
                };
            }

            protected String getSubjectName(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("tag"));
            }

            protected void startSubjectSubscription(final Object subject, View viewForIndicator) {
                new SubscribeTagTask(mContext, viewForIndicator, (String) subject).execute();
            }

            protected void startSubjectUnsubscription(final Object subject, View viewForIndicator) {
                new UnsubscribeTagTask(mContext, viewForIndicator, (String) subject).execute();
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                final Object subject = getSubscriptionSubject(cursor);
                view.setOnClickListener(getOnItemClickListener(subject));

                // As on the people page, sourceId is only used when source_id is not null.
                final boolean hasSourceId = !cursor.isNull(cursor.getColumnIndex("source_id"));
                final int sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
                final int id = cursor.getInt(cursor.getColumnIndex("_id"));

                FontUtils.setFont(view);

                TextView mTextTag = (TextView) view.findViewById(R.id.textTag);
                mTextTag.setText(cursor.getString(cursor.getColumnIndex("tag")));

                final CheckableImageView mImageSubscribe = (CheckableImageView) view.findViewById(R.id.imageSubscribe);

                // The recycled view's old listener is removed before its checked state is set from
                // this row's active value.
                mImageSubscribe.setOnClickListener(null);
                mImageSubscribe.setChecked(cursor.getInt(cursor.getColumnIndex("active")) == 1);

                mImageSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ((CheckableImageView) v).isChecked();

                        if (!checked) {
                            startSubjectSubscription(subject, v);
                        } else {
                            if (hasSourceId) {
                                // A known source_id unsubscribes by id; otherwise the tag-based
                                // task is used.
                                new UnsubscribeTask(mContext, v, sourceId).execute();
                            } else {
                                startSubjectUnsubscription(subject, v);
                            }
                        }

                        ContentValues cv = new ContentValues();

                        // Flips the row at once: a tap on a checked toggle writes 0, and on an
                        // unchecked one writes 1, to the Subscriptions row with this _id.
                        cv.put("active", checked ? 0 : 1);

                        mContext.getContentResolver().update(ContentUris.withAppendedId(DataProvider.Subscriptions.CONTENT_URI, id),
                                cv, null, null);
                    }
                });
            }
        }
    }
}
