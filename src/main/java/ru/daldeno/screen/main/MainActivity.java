/*
 * Hosts the app's main screen: a two-tab switcher driving a pager fragment, a navigation drawer
 * whose entries show draft and event counts, and the camera answer for finished quests. onCreate
 * starts the background services, sets up GCM registration, builds the drawer and tabs, and starts
 * a cursor loader on the current user's row so new-event counts reach the badge and drawer.
 * onResume and onPause pair up the location subscription, the quest content observer and a
 * ten-minute repeating alarm for QuestService, so these run only while the screen is in front.
 * Static helpers let other screens open this activity on an item, point or quest, and reuse the
 * quest-photo dialog flow.
 */
package ru.daldeno.screen.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.GcmIntentService;
import ru.daldeno.KrvdApplication;
import ru.daldeno.MediaUploadService;
import ru.daldeno.QuestProximityService;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.UserTrackService;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.activity.CameraActivity;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.generateWalk.GenerateWalkActivity;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.SwitcherTabs;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

/**
 * Receives location fixes through LocationListener and the current user's row through
 * LoaderCallbacks; both feed state that the drawer and callers read.
 */
public class MainActivity extends BaseActivity implements LocationListener, LoaderManager.LoaderCallbacks<Cursor>  {

    // shortcut to activity that displays given item
    public static void showItem(Context context, int itemId, double lat, double lon) {
        // Opens the main screen centred on an item; the receiver tells this request apart from the
        // others by the ITEM_ID extra.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        intent.putExtra("ITEM_ID", itemId);
        context.startActivity(intent);
    }

    // shortcut to activity that displays given point
    public static void showPoint(Context context, double lat, double lon, double zoom) {
        // The POINT flag marks a bare map position with no item, with ZOOM carried alongside.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        intent.putExtra("POINT", true);
        intent.putExtra("ZOOM", zoom);
        context.startActivity(intent);
    }

    public static void showQuest(Context context, int questId, double lat, double lon) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        intent.putExtra("QUEST_ID", questId);
        context.startActivity(intent);
    }

    /**
     * Same extras as showQuest, but FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity,
     * such as a service or receiver, start this screen.
     */
    public static void showQuestNewTask(Context context, int questId, double lat, double lon) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        intent.putExtra("QUEST_ID", questId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static final String TAG = "MainActivity";
    /**
     * Page indices for the pager; the tab switcher itself gets two titles in onCreate.
     */
    private static final int PAGE_POSTS = 0;
    private static final int PAGE_EVENTS = 1;
    private static final int PAGE_QUESTS = 2;
    private static final int PAGE_COUNT = 3;

    public static final String TAB = "tab";
    public static final String TAB_FEED = "feed";
    public static final String APP_ID = "YOUR_HOCKEYAPP_APP_ID";

    private SharedPreferences prefs;
    /**
     * Per-instance counter for GCM message ids.
     */
    private final AtomicInteger msgId = new AtomicInteger();
    private GoogleCloudMessaging gcm;
    private String regid;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set by mQuestsObserver to whether any quest is neither done nor expired; the drawer is
     * refreshed right after it changes.
     */
    private boolean mQuestsAvailable;
    /**
     * Most recent fix from onLocationChanged, or null until the first one arrives;
     * getCurrentLocation hands it out as is.
     */
    private Location mLocation;

    public Location getCurrentLocation() {
        return mLocation;
    }

    private DrawerLayout	mLayoutDrawer;
    private ListView mListDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<SideMenuItem> mArrayMenuItems;
    private SideMenuAdapter mSideMenuAdapter;
    private SideMenuItem mDraftMenuItem;
    /**
     * Stored by setKnownUserLevel for other views to set.
     */
    private Integer mUserLevel;

    private View mViewShadow;
    private ImageView mImageCamera;
    private View mViewActivityNew;

    private SwitcherTabs mSwitcherTabs;

    private AlarmManager mAlarmManager;
    private PendingIntent mQuestListPendingIntent;
    private Toolbar mToolbar;

    private int getLastSelectedPage() {
        // Reads the saved pager page from the application-wide default preferences, falling back
        // to 0, the first page, when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(KrvdApplication.getInstance()).getInt(
                "lastSelectedPage", 0);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        Intent i = new Intent(this, QuestService.class);
        // Request code 2 with FLAG_UPDATE_CURRENT keeps one PendingIntent for QuestService, so
        // scheduling and cancelling in onResume and onPause always address the same alarm.
        mQuestListPendingIntent = PendingIntent.getService(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both services are started on every create; starting an already running service only
        // delivers the intent again.
        startService(new Intent(this, QuestProximityService.class));

        startService(new Intent(this, UserTrackService.class));

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewShadow = findViewById(R.id.viewShadow);
        mImageCamera = (ImageView) findViewById(R.id.imageCamera);
        mImageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CameraActivity.class));
            }
        });
        // The camera button starts hidden because the first tab is the one where the tab listener
        // hides it.
        mImageCamera.setVisibility(View.GONE);
        
        initSideMenu();

		// GCM registration: register if there is no id yet, resend the id if the server doesn't know it
        gcm = GoogleCloudMessaging.getInstance(this);
        String regid = AppUtils.getRegistrationId(this);
        final String knownid = AppUtils.getKnownRegistrationId(this);

        AppLog.d(TAG, "regid = " + regid);
        AppLog.d(TAG, "knownid = " + knownid);

        // No stored registration id means the device was never registered; a stored id that
        // differs from the one the server acknowledged only needs resending.
        if (TextUtils.isEmpty(regid)) {
            AppLog.d(TAG, "starting register service");
            GcmIntentService.startRegister(this);
        } else if (!TextUtils.equals(regid, knownid)) {
            GcmIntentService.startSendId(this);
        }

        mViewActivityNew = findViewById(R.id.viewActivityNew);
        // hide if not shown in start
        mViewActivityNew.setVisibility(View.GONE);

        LinearLayout mLayoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);
        mSwitcherTabs = new SwitcherTabs(this);
        
        // add tab titles
        mSwitcherTabs.addItem(getResources().getString(R.string.txt_idle_tab_idle));
        mSwitcherTabs.addItem(getResources().getString(R.string.txt_idle_tab_walk));

        mSwitcherTabs.addTabsToLayout(mLayoutTabs);
        mSwitcherTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int page) {
                // Tab 0 hides the camera button and any other tab shows it, then the pager is
                // moved to the same index with a smooth scroll.
                if (page == 0) mImageCamera.setVisibility(View.GONE);
                else mImageCamera.setVisibility(View.VISIBLE);

                PagerFragment mFragmentPager = (PagerFragment) getSupportFragmentManager().findFragmentByTag(
    					"FRAGMENT_PAGER");
    			// The pager fragment or its ViewPager may not exist yet, for example while the
    			// fragment is still being attached, so the page change is skipped then.
    			if ((mFragmentPager != null) && (mFragmentPager.getViewPager() != null)) {
    				mFragmentPager.getViewPager().setCurrentItem(page, true);
    			}
            }
        });

        final int lastPage = getLastSelectedPage();

        // Only a fresh start adds the pager fragment; after recreation the fragment manager
        // restores the tagged fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			final PagerFragment mPagerFragment = new PagerFragment();
			// The pager starts on the saved page, and setCurrentTab below checks the matching tab
			// so both agree.
			mPagerFragment.setArguments(lastPage);

			transaction.add(R.id.container, mPagerFragment, "FRAGMENT_PAGER");

			transaction.commit();

            setCurrentTab(lastPage);
		}

        // Loader id 0 loads the current user's row; onLoadFinished turns its new_events column
        // into the event badge and drawer count.
        getSupportLoaderManager().initLoader(0, null, this);

        // Asks the data service to refresh the current user from the server, which in turn updates
        // the row the loader watches.
        DataServiceHelper.startLoadUri(this, UriUtils.user(UserCredentials.load(this).getId()).build());
	}

    public void startGenerateWalk () {
        final Intent generateWalkIntent = new Intent(this, GenerateWalkActivity.class);
        startActivity(generateWalkIntent);
    }

	public SwitcherTabs getSwitcherTabs() {
    	return this.mSwitcherTabs;
    }

    public void setCurrentTab(final int index) {
    	// Checking a tab fires the switcher's listener, so this also moves the pager and updates
    	// the camera button.
    	mSwitcherTabs.check(index);
    }
    
    private void initSideMenu () {
        mLayoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);
        mListDrawer	= (ListView) findViewById(R.id.listDrawer);
		
        mArrayMenuItems = new ArrayList<SideMenuItem>();
        
        UserCredentials uc = UserCredentials.load(this);
        // The drawer layout depends on sign-in state: anonymous users get welcome, library and
        // preferences (three entries); signed-in users get ten, in the order welcome 0, profile 1,
        // event 2, drafts 3, statistics 4 and so on. updateProfileMenuItem, updateEventCount and
        // updateDraftsCount replace entries by these positions.
        if (uc.getIsAnonymous()) {
        	mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_wellcome_item), "", 8) {});
        } else {
        	mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_wellcome_item_with_username) + " " + uc.getUsername() + "!", "", 8) {});
        }
        
        if (!uc.getIsAnonymous()) {
        	mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_profile), "", 0) {});
        }
        
        if (!uc.getIsAnonymous()) {
        	mArrayMenuItems.add(new SideMenuItem(getString(R.string.txt_drawer_menu_event), "", 9));
        }
        
        if (!uc.getIsAnonymous()) {
        	// Kept so updateDraftsCount can tell whether the drafts entry exists; it stays null
        	// for anonymous users.
        	mDraftMenuItem = new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_draft_item), "", 1); // Черновики
        	mArrayMenuItems.add(mDraftMenuItem);
        }
        if (!uc.getIsAnonymous()) {
        	mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_statistic_item), "", 2)); // Статистика
        }
        if (!uc.getIsAnonymous()) {
        	mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_mister_item), "", 3)); // КРВД
        	mArrayMenuItems.add(new SideMenuItem(getString(R.string.title_activity_favorite), "", 5));
        	mArrayMenuItems.add(new SideMenuItem(getString(R.string.txt_drawer_menu_subscriptions), "", 6));
        }
        mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_library), "", 4));
        mArrayMenuItems.add(new SideMenuItem(getResources().getString(R.string.txt_activity_preferences), "", 7)); // Настройки

        mSideMenuAdapter = new SideMenuAdapter(this, mArrayMenuItems);
        mListDrawer.setAdapter(mSideMenuAdapter);
        // Fills the drafts badge right away so the drawer does not first show an entry without a
        // count.
        updateDraftsCount();

        mLayoutDrawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerToggle = new ActionBarDrawerToggle(this, mLayoutDrawer, R.string.txt_drawer_open, R.string.txt_drawer_close);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// The toggle listens to the drawer so the toolbar's drawer icon follows its open and
		// closed state.
		mLayoutDrawer.setDrawerListener(mDrawerToggle);

		mListDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				final SideMenuItem itemAtPosition = (SideMenuItem) list.getItemAtPosition(position);
				// A tap on any entry closes the drawer.
				mLayoutDrawer.closeDrawers();
			}
		});
    }
    
    public void setKnownUserLevel(final Integer level) {
    	this.mUserLevel = level;
    }

	@Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's icon with the drawer state once the restored state is in place after
        // onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Lets the drawer toggle consume the toolbar home button first, so that tap opens or
		// closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Created while the activity is constructed on the main thread, so observers built on it
     * deliver onChange there and may touch the adapter.
     */
    Handler mHandler = new Handler();

    ContentObserver mDraftsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            updateDraftsCount();
        }
    };

    ContentObserver mQuestsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // A quest counts as available when it is not marked done and its expires time, in
            // milliseconds like currentTimeMillis, is still ahead; only the presence of one row
            // matters, so just _id is read.
            Cursor cur = getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI,
                    new String[]{"_id"},
                    "(done is null or done = 0) and expires > ?",
                    new String[]{Long.toString(System.currentTimeMillis())}, null);
            mQuestsAvailable = cur.moveToFirst();
            cur.close();

            mSideMenuAdapter.notifyDataSetChanged();
        }
    };

    protected int mDraftsAvailable = 0;

    private void updateDraftsCount() {
        // Counts rows with draft_status 0 through a count(*) projection; an empty cursor leaves
        // the count at 0.
        Cursor cur = getContentResolver().query(DataProvider.Drafts.CONTENT_URI,
                new String[]{"count(*)"},
                "draft_status = 0",
                null, null);
        int draftsAvailable = 0;
        if (cur.moveToFirst()) draftsAvailable = cur.getInt(0);
        cur.close();
        // Position 3 is the drafts entry only in the signed-in layout; mDraftMenuItem is non-null
        // only there, which keeps this from overwriting library or preferences in the anonymous
        // menu.
        if (mDraftMenuItem != null) {
            mArrayMenuItems.set(3, new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_draft_item), "", 1, draftsAvailable)); // Черновики
        }
        mSideMenuAdapter.notifyDataSetChanged();
    }

    private void updateProfileMenuItem() {
        UserCredentials uc = UserCredentials.load(this);
        // Anonymous users have no profile, so their welcome entry (id 8) stays as it is.
        if (uc.getIsAnonymous()) return;
        // Replaces position 0 with a welcome entry carrying id 0 and the authorized-profile
        // subtitle, so on each resume the first entry shows the current username.
        SideMenuItem mProfileItem = new SideMenuItem(getResources().getString(R.string.txt_drawer_menu_wellcome_item_with_username) + " " + uc.getUsername() + "!",
                getResources().getString(R.string.txt_drawer_menu_profile_authorized), 0) {};
        mArrayMenuItems.set(0, mProfileItem);
        mSideMenuAdapter.notifyDataSetChanged();
    }

    private void updateEventCount(int count) {
        // The new-activity view is shown only while the count is non-zero; a count of 3, for
        // example, shows it and puts 3 on the event entry.
        if (count == 0)
            mViewActivityNew.setVisibility(View.GONE);
        else mViewActivityNew.setVisibility(View.VISIBLE);

        // Index 2 matches the event entry in the signed-in menu order from initSideMenu (welcome
        // 0, profile 1, event 2). Keep it in step with that list. Anonymous menus have no event entry.
        if (!UserCredentials.load(this).getIsAnonymous())
            mArrayMenuItems.set(2, new SideMenuItem(this.getString(R.string.txt_drawer_menu_event), "", 9, count));
        mSideMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForCrashes();
        // Refreshes the user on every resume as well, so the event count stays current when
        // returning from other screens.
        DataServiceHelper.startLoadUri(this, UriUtils.user(UserCredentials.load(this).getId()).build());
        AppUtils.checkPlayServices(this);
		// Location fixes are only wanted while this screen is in front; onPause unsubscribes the
		// same listener.
		getLocationManager().subscribeForLocationUpdates(Location.AccuracyClass.FINE, 10L, 0.0F, this);
        // Observing with descendants true also reports changes to URIs below the current-quests
        // URI.
        getContentResolver().registerContentObserver(DataProvider.CurrentQuests.CONTENT_URI, true, mQuestsObserver);

        // RTC does not wake the device; the first run is about 100 ms from now and later ones
        // roughly every 600000 ms, ten minutes, with the system free to batch them.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC,
            System.currentTimeMillis() + 100, // wait 100
            600000L, mQuestListPendingIntent);

        updateDraftsCount();
        updateProfileMenuItem();
    }

    @Override
    protected void onPause() {
        // Teardown mirrors onResume and runs before super.onPause, so no observer, alarm or
        // location callback reaches the paused activity.
        getContentResolver().unregisterContentObserver(mQuestsObserver);
        mAlarmManager.cancel(mQuestListPendingIntent);

        getLocationManager().unsubscribeFromLocationUpdates(this);

        super.onPause();
    }

    /**
     * Request code the quest camera flow uses; onQuestPhoto ignores every other code.
     */
    static final int REQUEST_QUEST = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the shared quest handler.
        onQuestPhoto(this, requestCode, resultCode, data);
    }

    // The camera's answer to a quest tooltip: on this screen and on MapActivity, whose tooltips
    // start the camera the same way.
    public static void onQuestPhoto(final Activity activity, int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_QUEST:
                if (resultCode == RESULT_OK) {
                    // The quest id comes back in the result extras; a missing one becomes -1 and
                    // then matches no row.
                    final int questId = data.getIntExtra("QUEST_ID", -1);

                    // Reloads the quest by its server id to rebuild its position, type, bonus and
                    // level for the dialog; if no row matches, no dialog is shown.
                    Cursor cursor = activity.getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI,
                        DataProvider.BaseColumns.ALL,
                        "source_id = ?",
                        new String[]{Integer.toString(questId)}, null);

                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                final Double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                                final Double lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                                // The quest's item carries only the geo position read from the
                                // row.
                                final Item item = new Item.Builder().geo(new Geo.Builder().lat(lat).lon(lon).build()).build();
                                final int questType = cursor.getInt(cursor.getColumnIndex("quest_type"));

                                AppLog.d(TAG, "questType=" + questType);

                                // questTypeFromInt maps the stored integer to the Quest type that
                                // showQuestDialog branches on.
                                final Quest quest = new Quest.Builder().id(questId).item(item)
                                        .type(AppUtils.questTypeFromInt(questType))
                                        .bonus(cursor.getInt(cursor.getColumnIndex("bonus")))
                                        .level(cursor.getInt(cursor.getColumnIndex("level"))).build();

                                final String photoURI = data.getExtras().getString("PHOTO_URI");

                                showQuestDialog(activity, quest, photoURI);
                            }
                        } finally {
                            // The finally block closes the cursor even when reading a column or
                            // showing the dialog throws.
                            cursor.close();
                        }
                    }
                }
                break;
        }
    }

    public static void showQuestDialog(final Activity activity, final Quest quest, final String photoURI) {
        // Quests of the default type get the full completion dialog, all others the mini one; both
        // branches handle their buttons the same way.
        if (quest.type == Quest.DEFAULT_TYPE) {
            DialogsMaster.showQuestCompletedDialog(activity, new DialogsMaster.DialogHandler() {
                @Override
                public void onOkay(Context context) {
                    // Confirming only marks the quest done locally by its id.
                    AppUtils.markQuestAsDone(activity, quest.id);
                }

                @Override
                public void onCancel(Context context) {
                    // The cancel button both marks the quest done and hands the captured photo to
                    // MediaUploadService for upload against this quest.
                    Uri fileUri = Uri.parse(photoURI);

                    AppUtils.markQuestAsDone(activity, quest.id);

                    MediaUploadService.startUploadForQuest(activity, fileUri, quest);
                }
            }, quest);
        } else {
            DialogsMaster.showMiniQuestCompletedDialog(activity,
                new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context) {
                        AppUtils.markQuestAsDone(activity, quest.id);
                    }

                    @Override
                    public void onCancel(Context context) {
                        AppUtils.markQuestAsDone(activity, quest.id);

                        Uri fileUri = Uri.parse(photoURI);
                        MediaUploadService.startUploadForQuest(activity, fileUri, quest);
                    }
                }, quest);
        }
    }

	@Override
    public void onStop()
    {
        super.onStop();
    }

	@Override
	public void onLocationChanged(Location location) {
		// Keeps only the newest fix; nothing else happens per update.
		mLocation = location;
	}

	@Override
	public void onStatusChanged(boolean arg0) {

	}

    private void enableHttpResponseCache() {
        // 10 MiB for the HTTP response cache.
        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // HttpResponseCache is looked up by reflection and its static install called with the
            // cache directory and size; if the class or method cannot be found or invoked, the
            // catch logs and the app goes on without a cache.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Log.d(TAG, "HTTP response cache is unavailable.");
        }
    }

	private void checkForCrashes() {
		// Registers the crash reporter for APP_ID on each resume.
		CrashManager.register(this, APP_ID);
	}

	private void checkForUpdates() {
		// Registers the update checker with the same APP_ID.
		UpdateManager.register(this, APP_ID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The inflated items are added before super, which still decides the return value.
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        AppLog.d(TAG, "user loader created");
        // Watches the users table for the row whose source_id is the current user's id; the
        // CursorLoader requeries it when that data changes.
        return new CursorLoader(this,
                DataProvider.Users.CONTENT_URI,
                DataProvider.Users.ALL,
                "source_id = ?",
                new String[]{Integer.toString(UserCredentials.load(this).getId())}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        AppLog.d(TAG, "user loader finished");
        int events = 0;
        // No row or a null new_events column both leave the count at 0.
        if (data.moveToFirst() && !data.isNull(data.getColumnIndex("new_events"))) {
            events = data.getInt(data.getColumnIndex("new_events"));
        }
        updateEventCount(events);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the cursor goes away the badge and event entry are reset to zero so no stale count
        // remains.
        updateEventCount(0);
    }
}
