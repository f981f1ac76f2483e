/*
 * Lists subscriptions to items. Its loader reads the item subscriptions table filtered by search
 * term. Its adapter uses item_id as the subject, caption as the name, and item subscribe and
 * unsubscribe tasks for the checkbox. Tapping a row opens the item's feed with a fixed title from
 * resources.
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
import ru.daldeno.R;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.tasks.SubscribeItemTask;
import ru.daldeno.tasks.UnsubscribeItemTask;
import ru.daldeno.util.UriUtils;

public class ObjectsFragment extends AbstractSubscriptionFragment {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = null;
        if (args != null) {
            query = args.getString("term");
        }
        String where;
        String[] args2 = null;
        // With no term, this selects rows whose term is null or empty. Otherwise it selects only
        // rows stored for that exact term, passed as a bound argument rather than written into the
        // SQL.
        if (TextUtils.isEmpty(query)) {
            where = "term is null or term = ''";
        } else {
            where = "term = ?";
            args2 = new String[]{query};
        }
        return new CursorLoader(getActivity(), DataProvider.ItemSubscriptions.CONTENT_URI, new String[]{
                "_id",
                "caption", "source_id", "item_id", "active"}, where, args2, null);
    }

    protected static class SubscriptionAdapter extends AbstractSubscriptionAdapter {
        protected SubscriptionAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        protected Object getSubscriptionSubject(Cursor cursor) {
            // Boxed as Integer; the listener and both tasks below cast the subject back to
            // Integer.
            return cursor.getInt(cursor.getColumnIndex("item_id"));
        }

        @Override
        protected View.OnClickListener getOnItemClickListener(final Object subject) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = v.getContext().getResources().getString(R.string.txt_chosen_object);
                    // The title comes from a string resource, not from the row's caption.
                    FeedActivity.startForItem(mContext, (Integer) subject, title);
                }
            };
        }

        @Override
        protected String getSubjectName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex("caption"));
        }

        @Override
        protected void startSubjectSubscription(Object subject, View v) {
            new SubscribeItemTask(mContext, v, (Integer)subject).execute();
        }

        @Override
        protected void startSubjectUnsubscription(Object subject, View v) {
            new UnsubscribeItemTask(mContext, v, (Integer)subject).execute();
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new SubscriptionAdapter(getActivity(), null, 0);
    }

    @Override
    public void startSearch(String query) {
        // Forces a remote load of item subscriptions for the query; the fragment's loader was
        // already restarted with the same term.
        DataServiceHelper.startLoadUri(getActivity(), UriUtils.subscriptions().items().term(query).force().build());
    }
    
    /**
     * Built without a term, unlike the search URI above.
     */
    protected Uri getProgressUri() {
        return UriUtils.subscriptions().items().build();
    }
}
