/*
 * Shows the unsent drafts through a CursorLoader and a CursorAdapter. onCreate builds the toolbar
 * and the list, then starts loader 0. onCreateLoader queries the drafts provider, and
 * onLoadFinished and onLoaderReset move the loader's cursor in and out of the adapter. Each bound
 * row is copied into ContentValues and filled in by DraftBinder. A row's id becomes a draft URI
 * for CreatePostActivity on a tap, or goes to the delete dialog on a long press.
 */
package ru.daldeno.screen.drafts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.util.FontUtils;

/**
 * The list of unsent drafts, the same rows the side menu counts (draft_status 0), newest first.
 * A tap reopens the draft in CreatePostActivity; a long press asks to delete it.
 */
public class DraftsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Toolbar mToolbar;
    private TextView mTextTitle;
    private ListView mListView;
    private DraftsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        FontUtils.setFont(mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setAllCaps(true);
        mTextTitle.setText(R.string.txt_activity_drafts);

        // The adapter starts with no cursor, so the list stays empty until onLoadFinished hands it
        // one. Flags 0 keep the adapter from watching the data, so reloading is left to the
        // loader.
        mAdapter = new DraftsAdapter(this, null, 0);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        // The adapter's item ids are the rows' _id, so id names the draft.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DraftsActivity.this, CreatePostActivity.class);
                intent.putExtra(CreatePostActivity.DRAFT_URI,
                        ContentUris.withAppendedId(DataProvider.Drafts.CONTENT_URI, id));
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog deletes the row itself; the loader then reloads the list.
                DialogsMaster.showDeleteDraftDialog(DraftsActivity.this, null, id);
                return true;
            }
        });

        // After recreation, initLoader reconnects to the existing loader and delivers its last
        // cursor instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection has to include _id, because CursorAdapter needs it for item ids. The
        // status is passed as a "?" argument, so STATUS_NONE is bound as the string form of its
        // int.
        return new CursorLoader(this, DataProvider.Drafts.CONTENT_URI, DataProvider.BaseColumns.ALL,
                DataProvider.Drafts.STATUS + " = ?",
                new String[]{Integer.toString(DataProvider.Drafts.STATUS_NONE)},
                DataProvider.Drafts.CREATED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open, since the loader owns its cursors and closes them
        // itself.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops the cursor before the loader closes it, so the list never reads a
        // closed cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The manifest names no parent activity, so Up goes back to whichever screen opened
            // this one.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of item_draft, filled by DraftBinder from the row's columns.
     */
    private static class DraftsAdapter extends CursorAdapter {

        /**
         * A single binder serves every row, and all binding happens on the main thread.
         */
        private final DraftBinder mBinder = new DraftBinder();

        DraftsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_draft, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh ContentValues for each row holds only the current row's columns. This way
            // DraftBinder reads values by column name and never touches the cursor's position.
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            mBinder.bind(view, context, values);
        }
    }
}
