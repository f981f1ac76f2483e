/*
 * Hosts a post feed for one user, item or tag, chosen by the "type" extra that the static startFor
 * methods set along with a query condition, a key and a content Uri. onCreate adds
 * FeedUserFragment for a user or FeedFragment otherwise, handing it the intent extras as
 * arguments, and starts cursor loaders. Loader 0 reads the subscription row for the key and drives
 * the star toggle in the menu, while loaders 1 and 2 read a username or item caption to retitle
 * the screen. subscribe and unsubscribe launch tasks chosen by the same type, and while resumed
 * the activity keeps the latest location fix for getCurrentLocation.
 */
package ru.daldeno.screen.feed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.tasks.SubscribeItemTask;
import ru.daldeno.tasks.SubscribePersonTask;
import ru.daldeno.tasks.SubscribeTagTask;
import ru.daldeno.tasks.UnsubscribeItemTask;
import ru.daldeno.tasks.UnsubscribePersonTask;
import ru.daldeno.tasks.UnsubscribeTagTask;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.CheckableImageView;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class FeedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, LocationListener {

    private static final String TAG = "PostFeedActivity";


    private Toolbar mToolbar;
    private CheckableImageView mSubscribeView;
    private TextView mTextTitle;
    /**
     * Set from loader 0's result and read both when the menu is rebuilt and when the star is
     * tapped.
     */
    private boolean mIsSubscribed = false;

    /**
     * Loader ids for the title lookups; loader 0 is the subscription lookup, and onLoadFinished
     * compares against the literal 1 for TYPE_USER.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Stays null until the first location update arrives while the activity is resumed.
     */
    private Location mLocation;

    /**
     * Returns the last fix received, or null if none has arrived yet.
     */
    public Location getCurrentLocation() {
        return mLocation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_feed);

        final String title = getIntent().getStringExtra("title");

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setAllCaps(true);
        FontUtils.setFont(mTextTitle, 1);
        // A missing or empty title extra, as sent by startForUser, falls back to the default feed
        // title until a loader supplies a better one.
        if (TextUtils.isEmpty(title)) {
            mTextTitle.setText(R.string.txt_activity_post_list);
        } else {
            mTextTitle.setText(title);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("type");

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so it is not built again from the extras.
        if (savedInstanceState == null) {
            if (USER.equals(type)) {
                FeedUserFragment mFragment = new FeedUserFragment();
                mFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, "FRAGMENT_USER_POST_FEED").commit();
            } else {
                FeedFragment mFragment = new FeedFragment();
                mFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, "FRAGMENT_POST_FEED").commit();
            }
        }
        // The forced subscriptions reload runs only for signed-in users.
        UserCredentials uc = UserCredentials.load(this);
        if (!uc.getIsAnonymous()) {
            DataServiceHelper.startLoadUri(this, UriUtils.subscriptions().force().build());
        }

        Bundle bundle = getIntent().getExtras();
        // Loader 0 always starts with the intent extras as its bundle; its cursor decides whether
        // the star is checked.
        getSupportLoaderManager().initLoader(0, bundle, this);
        // Only item and user feeds get a title loader; a tag feed keeps the title taken from the
        // extra.
        if (ITEM.equals(type)) {
            getSupportLoaderManager().initLoader(TYPE_ITEM, bundle, this);
        }
        if (USER.equals(type)) {
            getSupportLoaderManager().initLoader(TYPE_USER, bundle, this);
        }

        if (TTAG.equals(type)) {
            mTextTitle.setText(title);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The toggle for the feed's user, tag or object, checked while subscribed.
        mSubscribeView = new CheckableImageView(this);
        mSubscribeView.setImageResource(android.R.drawable.btn_star);
        // The checked state comes from mIsSubscribed; onLoadFinished calls invalidateOptionsMenu
        // so this menu is rebuilt with the fresh value.
        mSubscribeView.setChecked(mIsSubscribed);
        mSubscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the subscription state from the last load, and each task is
                // given the star view.
                if (mIsSubscribed) unsubscribe(); else subscribe();
            }
        });
        menu.add(R.string.txt_drawer_menu_subscriptions).setActionView(mSubscribeView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * The task is picked by the type extra: a tag uses the key string as is, while item and user
     * parse the key with Integer.valueOf, which works because the startFor methods write it with
     * Integer.toString; a non-numeric key would throw NumberFormatException.
     */
    protected void subscribe() {
        String type = getIntent().getStringExtra(FeedFragment.TYPE);
        if (type.equals(TTAG)) {
            new SubscribeTagTask(this, mSubscribeView, getIntent().getStringExtra(FeedFragment.KEY)).execute();
        } else if (type.equals(ITEM)) {
            new SubscribeItemTask(this, mSubscribeView, Integer.valueOf(getIntent().getStringExtra(FeedFragment.KEY))).execute();
        }
        if (type.equals(USER)) {
            new SubscribePersonTask(this, mSubscribeView, Integer.valueOf(getIntent().getStringExtra(FeedFragment.KEY))).execute();
        }
    }

    /**
     * Mirrors subscribe with the unsubscribe tasks and the same key handling.
     */
    protected void unsubscribe() {
        String type = getIntent().getStringExtra(FeedFragment.TYPE);
        if (type.equals(TTAG)) {
            new UnsubscribeTagTask(this, mSubscribeView, getIntent().getStringExtra(FeedFragment.KEY)).execute();
        } else if (type.equals(ITEM)) {
            new UnsubscribeItemTask(this, mSubscribeView, Integer.valueOf(getIntent().getStringExtra(FeedFragment.KEY))).execute();
        }
        if (type.equals(USER)) {
            new UnsubscribePersonTask(this, mSubscribeView, Integer.valueOf(getIntent().getStringExtra(FeedFragment.KEY))).execute();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * TITLE is the extra read in onCreate; USER, ITEM and TTAG are the values of the TYPE extra
     * compared in onCreate, subscribe, unsubscribe and onCreateLoader.
     */
    public static final String TITLE = "title";
    private static final String USER = "user";
    private static final String ITEM = "item";
    private static final String TTAG = "tag";


    /**
     * The selection's single ? is filled by the key, which goes in as a string because selection
     * arguments are strings; the Uri stored under TASK_ID is what FeedFragment.getUri later
     * queries. No title is sent, so the username from loader 1 fills it in.
     */
    public static void startForUser(Context ctx, int userId) {
        Uri uri = new UriUtils(DataProvider.FullUserPostFeed.CONTENT_URI).userId(userId).build();
        Intent intent = new Intent(ctx, FeedActivity.class);
        intent.putExtra(FeedFragment.CONDITION, "user_id = ?");
        intent.putExtra(FeedFragment.KEY, Integer.toString(userId));
        intent.putExtra(FeedFragment.TYPE, USER);
        intent.putExtra(FeedFragment.TASK_ID, uri);
        ctx.startActivity(intent);
    }

    /**
     * Opens the feed for the user held in the stored credentials.
     */
    public static void startForMe(Context ctx) {
        UserCredentials uc = UserCredentials.load(ctx);
        startForUser(ctx, uc.getId());
    }


    /**
     * Starts loading the item feed Uri before opening the screen; SELECTED_ID carries sourceId,
     * and with no title the caption from loader 2 fills it in.
     */
    public static void startForItem(Context ctx, int itemId, int sourceId) {
        Uri uri = new UriUtils(DataProvider.FullItemPostFeed.CONTENT_URI).itemId(itemId).build();
        DataServiceHelper.startLoadUri(ctx, uri);

        Intent intent = new Intent(ctx, FeedActivity.class);
        intent.putExtra(FeedFragment.CONDITION, "item_id = ?");
        intent.putExtra(FeedFragment.KEY, Integer.toString(itemId));
        intent.putExtra(FeedFragment.SELECTED_ID, sourceId);
        intent.putExtra(FeedFragment.TYPE, ITEM);
        intent.putExtra(FeedFragment.TASK_ID, uri);


        ctx.startActivity(intent);
    }

    /**
     * Same as the previous overload but sends the caption as the title and no SELECTED_ID.
     */
    public static void startForItem(Context ctx, int itemId, String itemCaption) {
        Uri uri = new UriUtils(DataProvider.FullItemPostFeed.CONTENT_URI).itemId(itemId).build();
        DataServiceHelper.startLoadUri(ctx, uri);

        Intent intent = new Intent(ctx, FeedActivity.class);

        intent.putExtra(FeedFragment.CONDITION, "item_id = ?");
        intent.putExtra(FeedFragment.KEY, Integer.toString(itemId));
        intent.putExtra(TITLE, itemCaption);
        intent.putExtra(FeedFragment.TYPE, ITEM);
        intent.putExtra(FeedFragment.TASK_ID, uri);

        ctx.startActivity(intent);
    }

    /**
     * Combines both previous overloads: caption as title and sourceId as SELECTED_ID.
     */
    public static void startForItem(Context ctx, int itemId, String itemCaption, int sourceId) {
        Uri uri = new UriUtils(DataProvider.FullItemPostFeed.CONTENT_URI).itemId(itemId).build();
        DataServiceHelper.startLoadUri(ctx, uri);

        Intent intent = new Intent(ctx, FeedActivity.class);

        intent.putExtra(FeedFragment.CONDITION, "item_id = ?");
        intent.putExtra(FeedFragment.KEY, Integer.toString(itemId));
        intent.putExtra(TITLE, itemCaption);
        intent.putExtra(FeedFragment.SELECTED_ID, sourceId);
        intent.putExtra(FeedFragment.TYPE, ITEM);
        intent.putExtra(FeedFragment.TASK_ID, uri);

        ctx.startActivity(intent);
    }

    /**
     * The condition builds '%' || tag || '%' for SQL LIKE, so any tags value containing the tag
     * matches; for example "sea" also matches "seaside". Unlike the item variants, no load is
     * started here.
     */
    public static void startForTag(Context ctx, String tag) {
        Uri uri = new UriUtils(DataProvider.FullTagPostFeed.CONTENT_URI).tag(tag).build();

        Intent intent = new Intent(ctx, FeedActivity.class);

        intent.putExtra(FeedFragment.CONDITION, "tags like '%' || ? || '%'");
        intent.putExtra(FeedFragment.KEY, tag);
        intent.putExtra(TITLE, ctx.getResources().getString(R.string.txt_feed_tag) + tag);
        intent.putExtra(FeedFragment.TYPE, TTAG);
        intent.putExtra(FeedFragment.TASK_ID, uri);

        ctx.startActivity(intent);
    }

    /**
     * Loader 0 reads the subscription table that matches the type, selecting on the key; loaders 1
     * and 2 read the username or caption whose source_id equals the key. Any other combination
     * gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String type = getIntent().getStringExtra(FeedFragment.TYPE);
        if (id == 0) {
            if (type.equals(TTAG)) {
                return new CursorLoader(this,
                        DataProvider.TagSubscriptions.CONTENT_URI,
                        new String[]{"_id", "tag", "active"},
                        "tag= ?",
                        new String[]{getIntent().getStringExtra(FeedFragment.KEY)},
                        null
                );
            } else if (type.equals(USER)) {
                return new CursorLoader(this,
                        DataProvider.UserSubscriptions.CONTENT_URI,
                        new String[]{"_id", "person_id", "active"},
                        "person_id= ?",
                        new String[]{getIntent().getStringExtra(FeedFragment.KEY)},
                        null
                );
            } else if (type.equals(ITEM)) {
                return new CursorLoader(this,
                        DataProvider.ItemSubscriptions.CONTENT_URI,
                        new String[]{"_id", "item_id", "active"},
                        "item_id= ?",
                        new String[]{getIntent().getStringExtra(FeedFragment.KEY)},
                        null
                );
            }
        } else if (id == TYPE_USER) {
            return new CursorLoader(this,
                    DataProvider.Users.CONTENT_URI,
                    new String[]{"username"},
                    "source_id= ?",
                    new String[]{getIntent().getStringExtra(FeedFragment.KEY)},
                    null
            );
        } else if (id == TYPE_ITEM) {
            return new CursorLoader(this,
                    DataProvider.Items.CONTENT_URI,
                    new String[]{"caption"},
                    "source_id= ?",
                    new String[]{getIntent().getStringExtra(FeedFragment.KEY)},
                    null
            );
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves the cursor past its last row and means not subscribed; otherwise
        // the first row's "active" column must equal 1.
        if (loader.getId() == 0) {
            cursor.moveToFirst();
            mIsSubscribed = !cursor.isAfterLast() && 1 == cursor.getInt(cursor.getColumnIndex("active"));
            // Rebuilds the menu so onCreateOptionsMenu sets the star from the new state.
            invalidateOptionsMenu();
        } else if (loader.getId() == 1) {
            if (cursor.moveToFirst()) {
                mTextTitle.setText(getResources().getString(R.string.txt_feed_user) + cursor.getString(0));
            }
        } else if (loader.getId() == TYPE_ITEM) {
            if (cursor.moveToFirst()) {
                mTextTitle.setText(getResources().getString(R.string.txt_feed_object) + cursor.getString(0));
            }
        }
    }

    /**
     * The cursors are only read inside onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Updates are requested only while resumed; onPause removes the listener again.
        getLocationManager().subscribeForLocationUpdates(Location.AccuracyClass.FINE, 10, 0.0f, this);
    }


    @Override
    protected void onPause() {
        // Unsubscribes before the base class pauses, pairing with the request in onResume.
        getLocationManager().unsubscribeFromLocationUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the newest fix; earlier ones are discarded.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(boolean b) {

    }

}
