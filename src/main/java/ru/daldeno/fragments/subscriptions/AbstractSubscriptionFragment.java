/*
 * Shows one kind of subscription in a list fed by a cursor loader, with a search box, a progress
 * bar and a "nothing found" label. Subclasses supply the adapter, the progress URI and how a
 * remote search starts. Each text change restarts loader 0 with the term, and a non-empty term
 * also triggers a remote search after a 400 ms pause. A broadcast receiver, registered only
 * between onResume and onPause, drives the progress bar and the loading flag. setNothingVisibility
 * combines that flag with the row count to choose between the list and the label.
 */
package ru.daldeno.fragments.subscriptions;

import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;

public abstract class AbstractSubscriptionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = AbstractSubscriptionFragment.class.getSimpleName();

    protected ListView mListView;
    protected CursorAdapter mAdapter;
    protected boolean mLoading;
    protected TextView mNothingFound;
    protected SmoothProgressBar mSmoothProgress;
    /**
     * Reacts to broadcasts for the URIs added in onResume; mLoading set here keeps the list
     * visible while a load with no rows yet is running.
     */
    protected ProgressBroadcastReceiver mProgressBroadcastReceiver = new ProgressBroadcastReceiver() {
        @Override
        public void onLoading(Uri arg) {
            mSmoothProgress.progressiveStart();
            mLoading = true;
            setNothingVisibility(false);
        }

        @Override
        public void onFinished(Uri arg) {
            mLoading = false;
            mSmoothProgress.progressiveStop();
            // After loading, the label shows only if the adapter holds no rows.
            setNothingVisibility(mAdapter.getCount() > 0);
        }
    };
    protected EditText mSearchSubscriptionEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, null);
        FontUtils.setFont(view);

        mNothingFound = (TextView) view.findViewById(R.id.textNothing);
        mListView = (ListView) view.findViewById(R.id.listView);
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        // Loader 0 starts with no args, so the subclasses' loaders first select rows whose term is
        // null or empty.
        getLoaderManager().initLoader(0, null, this);

        mSearchSubscriptionEditText = (EditText) view.findViewById(R.id.seachSubscriptionEditText);
        mSearchSubscriptionEditText.addTextChangedListener(new TextWatcher() {
            // The handler and runnable debounce typing: each change removes the pending search, so
            // only a term left unchanged for 400 ms reaches startSearch.
            Handler mHandler = new Handler();
            Runnable delayedSearch = new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mCurrentValue)) {
                        DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().force().build());
                    } else {
                        startSearch(mCurrentValue);
                    }
                }
            };
            String mCurrentValue;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCurrentValue = s.toString();
                mHandler.removeCallbacks(delayedSearch);
                // An empty box forces a reload of the plain subscription list right away and
                // schedules no search.
                if (TextUtils.isEmpty(mCurrentValue)) {
                    DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().force().build());
                }
                if (!TextUtils.isEmpty(mCurrentValue)) {
                    mHandler.postDelayed(delayedSearch, 400);
                }
                // getActivity returns null once the fragment is detached, and then the loader is
                // not restarted.
                if (getActivity() != null) {
                    Bundle args = new Bundle();
                    args.putString("term", mCurrentValue);
                    getLoaderManager().restartLoader(0, args, AbstractSubscriptionFragment.this);
                }
            }
        });

        // Assigned here, before onResume registers the receiver that calls progressiveStart and
        // progressiveStop on it.
        mSmoothProgress = (SmoothProgressBar) view.findViewById(R.id.smoothProgressBar);
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

        return view;
    }

    protected abstract CursorAdapter createAdapter();
    
    protected abstract Uri getProgressUri();
    
    public abstract void startSearch(String query);

    //-------------------- BROADCAST RECEIVER
    @Override
    public void onResume() {
        super.onResume();
        final Uri mainProgressUri = getProgressUri();
        // Listens for both the subclass's URI and the general subscriptions URI, which the
        // empty-search reload uses.
        mProgressBroadcastReceiver.addUris(new Uri[]{mainProgressUri, UriUtils.subscriptions().build()});

        final IntentFilter filter = new IntentFilter("ru.daldeno.actions.get_state");
        getActivity().registerReceiver(mProgressBroadcastReceiver, filter);
        // Called after registerReceiver, so any broadcast it prompts is received.
        DataServiceHelper.askProgress(getActivity(), mainProgressUri);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so no progress broadcasts reach the fragment
        // while it is paused.
        getActivity().unregisterReceiver(mProgressBroadcastReceiver);
        super.onPause();
    }

    private void setNothingVisibility(boolean hasData) {
        // Example: loading with 0 rows gives show true, so the list stays visible and the label
        // hidden; not loading with 0 rows shows the label.
        boolean show = hasData || mLoading;
        mListView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mNothingFound.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor goes away.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Uses the new cursor's count; while mLoading is true the list stays visible even if the
        // count is 0.
        setNothingVisibility(cursor.getCount() > 0);
    }
}
