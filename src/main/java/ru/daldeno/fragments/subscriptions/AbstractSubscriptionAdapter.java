/*
 * Binds subscription rows from a cursor into list items that show a name and a checkbox.
 * Subclasses decide what a row's subject is, how it is named, what tapping the row opens, and how
 * to subscribe or unsubscribe. bindView reads the row's columns once and captures them in
 * listeners, so each click acts on the row as it was last bound.
 */
package ru.daldeno.fragments.subscriptions;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.androidquery.AQuery;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.tasks.UnsubscribeTask;

public abstract class AbstractSubscriptionAdapter extends CursorAdapter {
    private static final String TAG = AbstractSubscriptionAdapter.class.getSimpleName();

    public AbstractSubscriptionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
    
    /**
     * Returns the per-row value handed back to the other abstract hooks; subclasses cast it to the
     * type they return here.
     */
    protected abstract Object getSubscriptionSubject(Cursor cursor);
    
    protected abstract View.OnClickListener getOnItemClickListener(Object subject);
    
    protected abstract String getSubjectName(Cursor cursor);
    
    protected abstract void startSubjectSubscription(Object subject, View v);
    
    protected abstract void startSubjectUnsubscription(Object subject, View v);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Object subject = getSubscriptionSubject(cursor);
        // A null source_id means no source id is known for the row; sourceId is only used when
        // hasSourceId is true.
        final boolean hasSourceId = !cursor.isNull(cursor.getColumnIndex("source_id"));
        final int sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        AQuery aq = new AQuery(view);
        aq.clicked(getOnItemClickListener(subject));
        aq.find(R.id.textSubName).text(getSubjectName(cursor));
        
        AQuery check = aq.find(R.id.checkSubscribed);
        // CursorAdapter reuses views, so the old listener, which captured another row's subject
        // and id, is dropped before this row's state is set.
        check.getCheckBox().setOnClickListener(null);
        check.getCheckBox().setChecked(cursor.getInt(cursor.getColumnIndex("active")) == 1);
        check.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this listener runs, so isChecked is the new
                // state and true means the user just ticked it.
                final boolean checked = ((CheckBox)v).isChecked();
                if (checked) {
                    startSubjectSubscription(subject, v);
                } else {
                    // a known source id lets the subscription be removed directly
                    if (hasSourceId) {
                        new UnsubscribeTask(mContext, v, sourceId).execute();
                    } else {
                        startSubjectUnsubscription(subject, v);
                    }
                }
                // The local row, found by its _id, gets active 1 or 0 to match the box, whichever
                // task was started above.
                ContentValues cv = new ContentValues();
                cv.put("active", checked ? 1 : 0);
                Log.d(TAG, "check is " + checked + " now, setting " + id + " to " + cv);
                mContext.getContentResolver().update(ContentUris.withAppendedId(DataProvider.Subscriptions.CONTENT_URI, id), cv, null, null);
            }
        });
    }
}
