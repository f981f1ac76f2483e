/*
 * Lists subscriptions to tags. Its loader reads the tag subscriptions table filtered by search
 * term. Its adapter uses the tag string both as the subject and as the displayed name, and
 * subscribes and unsubscribes through tag tasks. Tapping a row opens the feed for that tag.
 */
package ru.daldeno.fragments.subscriptions;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.tasks.SubscribeTagTask;
import ru.daldeno.tasks.UnsubscribeTagTask;
import ru.daldeno.util.UriUtils;

public class TagsFragment extends AbstractSubscriptionFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = null;
        if (args != null) {
            query = args.getString("term");
        }
        String where;
        String[] args2 = null;
        // The same term rule as the other lists: an empty term gives rows with a null or empty
        // term, otherwise rows matching the term, passed as a bound argument.
        if (TextUtils.isEmpty(query)) {
            where = "term is null or term = ''";
        } else {
            where = "term = ?";
            args2 = new String[]{query};
        }
        return new CursorLoader(getActivity(), DataProvider.TagSubscriptions.CONTENT_URI, new String[]{
                "_id",
                "tag", "source_id", "active"}, where, args2, null);
    }

    protected static class SubscriptionAdapter extends AbstractSubscriptionAdapter {
        protected SubscriptionAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        protected Object getSubscriptionSubject(Cursor cursor) {
            // The subject is a String here, and every cast below is to String.
            return cursor.getString(cursor.getColumnIndex("tag"));
        }

        @Override
        protected View.OnClickListener getOnItemClickListener(final Object subject) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the feed by tag alone, with no title argument, unlike the item list.
                    FeedActivity.startForTag(mContext, (String) subject);
                }
            };
        }

        @Override
        protected String getSubjectName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex("tag"));
        }

        @Override
        protected void startSubjectSubscription(Object subject, View v) {
            new SubscribeTagTask(mContext, v, (String)subject).execute();
        }

        @Override
        protected void startSubjectUnsubscription(Object subject, View v) {
            new UnsubscribeTagTask(mContext, v, (String)subject).execute();
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new SubscriptionAdapter(getActivity(), null, 0);
    }

    @Override
    public void startSearch(String query) {
        // Forces a remote tag search for the query, while the local loader already filters by the
        // same term.
        DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().tags().term(query).force().build());
    }
    
    protected Uri getProgressUri() {
        // The progress URI is built without a term, unlike the search URI.
        return UriUtils.subscriptions().tags().build();
    }
}
