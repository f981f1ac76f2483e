/*
 * Shows the user's item subscriptions in a grid with a search box. PlaceholderFragment reads rows
 * from DataProvider.ItemSubscriptions through a CursorLoader filtered by the term column. Search
 * text also asks DataServiceHelper to reload the data. Progress broadcasts for the subscription
 * URIs drive a progress bar and the empty-list text. Each cell's subscribe icon starts a subscribe
 * or unsubscribe task and writes the new active flag straight into DataProvider.Subscriptions.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.tasks.SubscribeItemTask;
import ru.daldeno.tasks.UnsubscribeItemTask;
import ru.daldeno.tasks.UnsubscribeTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;
import ru.daldeno.view.CheckableImageView;

public class FavoriteActivity extends BaseActivity {

    private TextView mTextTitle;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument BaseActivity overload leaves the action-bar title empty; the visible
        // title comes from textTitle below.
        setContentView(R.layout.activity_favorite);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle);
        mTextTitle.setText(R.string.title_activity_favorite);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);

        // The toolbar has to become the action bar before getSupportActionBar is called on the
        // next line.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setLogo(R.drawable.icon_logo_navibar);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    public static class PlaceholderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Binds one grid cell per subscription row. The protected hooks pass the subject as an
         * Object, so a subclass can switch from item ids to another kind of subject by overriding
         * them.
         */
        protected static class SubscriptionAdapter extends CursorAdapter {
            protected SubscriptionAdapter(Context context, Cursor c, int flags) {
                super(context, c, flags);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup root) {
                return LayoutInflater.from(context).inflate(R.layout.item_favorite_grid, root, false);
            }

            /**
             * Here the subject is the item_id column boxed as an Integer, which the click and task
             * hooks cast back.
             */
            protected Object getSubscriptionSubject(Cursor cursor) {
                return cursor.getInt(cursor.getColumnIndex("item_id"));
            }

            /**
             * Opens FeedActivity for the item, using the chosen-object string as the navigation
             * label.
             */
            protected View.OnClickListener getOnItemClickListener(final Object subject) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String navigate = view.getContext().getResources().getString(R.string.txt_chosen_object);
                        FeedActivity.startForItem(mContext, (Integer) subject, navigate);
                    }
                };
            }

            protected String getSubjectName(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("caption"));
            }

            protected void startSubjectSubscription(Object data, View v) {
                new SubscribeItemTask(mContext, v, (Integer) data).execute();
            }

            protected void startSubjectUnsubscription(Object data, View v) {
                new UnsubscribeItemTask(mContext, v, (Integer) data).execute();
            }

            /**
             * The row's values are copied into finals before the listeners are set, because by the
             * time a click happens the cursor has moved on to other rows.
             */
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                final Object subject = getSubscriptionSubject(cursor);
                view.setOnClickListener(getOnItemClickListener(subject));
                // A row with source_id set is unsubscribed through its source; a row without one
                // is unsubscribed through its item.
                boolean source = !cursor.isNull(cursor.getColumnIndex("source_id"));
                final boolean hasSource = source;

                final int sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
                final int id = cursor.getInt(cursor.getColumnIndex("_id"));

                FontUtils.setFont(view);

                ImageView imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);

                TextView textName = (TextView) view.findViewById(R.id.textName);
                textName.setText(cursor.getString(cursor.getColumnIndex("caption")));

                TextView textPostCount = (TextView) view.findViewById(R.id.textPostCount);
                // Shows the count followed by the plural form for that count from R.plurals.posts.
                // For example, post_count 5 gives "5 " plus the form Android chooses for 5 in the
                // current locale.
                String postCount = cursor.getInt(cursor.getColumnIndex("post_count")) + " " + context.getResources().getQuantityString(R.plurals.posts, cursor.getInt(cursor.getColumnIndex("post_count")));
                textPostCount.setText(postCount);

                CheckableImageView imageSubscribe = (CheckableImageView) view.findViewById(R.id.imageSubscribe);
                imageSubscribe.setOnClickListener(null);
                // An active value of 1 shows as subscribed; any other value shows as not
                // subscribed.
                imageSubscribe.setChecked(cursor.getInt(cursor.getColumnIndex("active")) == 1);

                imageSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checked state is read before anything changes it, so it reflects the
                        // state before this click: unchecked means subscribe, checked means
                        // unsubscribe.
                        boolean isChecked = ((CheckableImageView) view).isChecked();
                        if (!isChecked) {
                            startSubjectSubscription(subject, view);
                        } else {
                            if (hasSource) {
                                new UnsubscribeTask(mContext, view, sourceId).execute();
                            } else {
                                startSubjectUnsubscription(subject, view);
                            }
                        }
                        // The local row is flipped right away, without waiting for the task. For
                        // example, a checked cell (active 1) writes active 0. The row is addressed
                        // by the cursor's _id under Subscriptions.CONTENT_URI.
                        ContentValues values = new ContentValues();
                        values.put("active", isChecked ? 0 : 1);
                        mContext.getContentResolver().update(ContentUris.withAppendedId(DataProvider.Subscriptions.CONTENT_URI, id), values, null, null);
                    }
                });
            }

        }

        /**
         * Created through createAdapter so a subclass can supply another adapter; its cursor comes
         * only from the loader.
         */
        protected CursorAdapter mAdapter;
        protected GridView mGridView;
        protected TextView mTextNoItems;
        protected EditText mEditSearch;
        protected SmoothProgressBar mSmoothProgress;

        /**
         * Builds the loader for id 0, with rows stored per search term. With no term it selects
         * rows whose term is null or empty. With a term such as "park" it selects term = ? with
         * "park" as the only argument.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String term = null;
            if (args != null) {
                term = args.getString("term");
            }
            String selection = "term is null or term = ''";
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(term)) {
                selection = "term = ?";
                selectionArgs = new String[]{term};
            }
            CursorLoader cl = new CursorLoader(getActivity(), DataProvider.ItemSubscriptions.CONTENT_URI, new String[]{"_id", "caption", "source_id", "item_id", "active", "address", "post_count"}, selection, selectionArgs, null);
            return cl;
        }

        protected CursorAdapter createAdapter() {
            return new SubscriptionAdapter(getActivity(), null, 0);
        }

        /**
         * Forces a load of the item-subscriptions URI built with this term, through
         * DataServiceHelper.
         */
        public void startSearch(String data) {
            DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().items().term(data).force().build());
        }

        /**
         * The URI whose progress this fragment follows; onResume also asks for its current state.
         */
        protected Uri getProgressUri() {
            return UriUtils.subscriptions().items().build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_favorite, null);
            FontUtils.setFont(rootView);

            mTextNoItems = (TextView) rootView.findViewById(R.id.textNoItems);
            mGridView = (GridView) rootView.findViewById(R.id.gridView);

            mAdapter = createAdapter();
            mGridView.setAdapter(mAdapter);

            // Starts with null args, so the first query shows the rows stored without a term.
            getLoaderManager().initLoader(0, null, this);

            mEditSearch = (EditText) rootView.findViewById(R.id.editSearch);
            mEditSearch.addTextChangedListener(new TextWatcher() {
                // Latest search text, read again by the delayed runnable when it fires.
                String mCurrentValue;
                Handler mHandler = new Handler();
                Runnable delayedSearch = new Runnable() {
                    @Override
                    public void run() {
                        // Checks the text at run time. The empty branch mirrors the immediate
                        // reload done in afterTextChanged.
                        if (TextUtils.isEmpty(mCurrentValue)) {
                            DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().force().build());
                        } else {
                            startSearch(mCurrentValue);
                        }
                    }
                };

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Each edit cancels any pending search. Empty text reloads all subscriptions at
                // once, while non-empty text waits 400 ms. So typing "ab" quickly cancels the
                // search for "a" and runs only the one for "ab". The loader restarts immediately
                // either way, so rows already stored for the term show without waiting.
                @Override
                public void afterTextChanged(Editable s) {
                    mCurrentValue = s.toString();
                    mHandler.removeCallbacks(delayedSearch);
                    if (TextUtils.isEmpty(mCurrentValue)) {
                        DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().force().build());
                    }
                    if (!TextUtils.isEmpty(mCurrentValue)) {
                        mHandler.postDelayed(delayedSearch, 400);
                    }
                    // The watcher can fire after the fragment is detached, when getActivity is
                    // null and the loader manager must not be used.
                    if (getActivity() != null) {
                        Bundle args = new Bundle();
                        args.putString("term", mCurrentValue);
                        getLoaderManager().restartLoader(0, args, PlaceholderFragment.this);
                    }
                }
            });

            mSmoothProgress = (SmoothProgressBar) rootView.findViewById(R.id.smoothProgressBar);
            AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

            return rootView;
        }

        /**
         * True between onLoading and onFinished; it keeps the grid visible while a load runs, even
         * if the grid is still empty.
         */
        protected boolean mLoading;

        protected ProgressBroadcastReceiver mProgressBroadcastReceiver = new ProgressBroadcastReceiver() {
            @Override
            public void onLoading(Uri uri) {
                mSmoothProgress.progressiveStart();
                mLoading = true;
                setNothingVisibility(false);
            }

            // After a load, the empty text appears only when the adapter holds no rows.
            @Override
            public void onFinished(Uri uri) {
                mLoading = false;
                mSmoothProgress.progressiveStop();
                setNothingVisibility(mAdapter.getCount() > 0);
            }
        };

        /**
         * Registers for the get_state action and watches both the item-subscriptions URI and the
         * subscriptions root. It then asks DataServiceHelper for the current progress of the item
         * URI.
         */
        @Override
        public void onResume() {
            super.onResume();
            Uri progressUri = getProgressUri();
            mProgressBroadcastReceiver.addUris(new Uri[]{progressUri, UriUtils.subscriptions().build()});
            IntentFilter intentFilter = new IntentFilter("ru.daldeno.actions.get_state");
            getActivity().registerReceiver(mProgressBroadcastReceiver, intentFilter);
            DataServiceHelper.askProgress(getActivity(), progressUri);
        }

        @Override
        public void onPause() {
            // Pairs with the registration in onResume, so the receiver is registered only while
            // the fragment is resumed.
            getActivity().unregisterReceiver(mProgressBroadcastReceiver);
            super.onPause();
        }

        /**
         * The grid stays visible when there are rows or a load is running; otherwise the no-items
         * text takes its place. INVISIBLE keeps the layout space of both views.
         */
        private void setNothingVisibility(boolean hasItems) {
            boolean listViewVisible = hasItems || mLoading;
            mGridView.setVisibility(listViewVisible ? View.VISIBLE : View.INVISIBLE);
            mTextNoItems.setVisibility(listViewVisible ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * swapCursor hands back the previous cursor without closing it, since the loader owns and
         * closes its cursors.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.swapCursor(data);
            setNothingVisibility(data.getCount() > 0);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The loader is about to close the cursor, so the adapter drops its reference first.
            mAdapter.swapCursor(null);
        }
    }

}
