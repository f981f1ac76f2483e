/*
 * Shows a map of feed entries, quests, mini-quests, clusters and a walk finish point as tappable
 * placemarks, plus one placemark for the user's own position. Camera moves schedule a debounced
 * request that loads the feed around the visible region and restarts a cursor loader. Each
 * finished load is reconciled against the placemarks already on the map: new visible rows are
 * added, and stale ones are removed while the user placemark is kept. Tapping a placemark, or
 * calling showItem or showQuest, highlights a pin, restarts a per-id loader and fills one of three
 * tooltip views; the selection ids survive recreation through the saved state. Location updates,
 * broadcast receivers and the orientation sensor are attached in onResume and detached in onPause.
 */
package ru.daldeno.screen.main;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.fragments.MapObjectId;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.OrientationProvider;
import ru.daldeno.util.ProgressBroadcastReceiver;
import ru.daldeno.util.UriUtils;
import ru.daldeno.view.MapView;
import ru.yandex.maps.mapkit.CameraPosition;
import ru.yandex.maps.mapkit.ImageDescriptor;
import ru.yandex.maps.mapkit.ImageDescriptorFactory;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.Map;
import ru.yandex.maps.mapkit.MapObject;
import ru.yandex.maps.mapkit.MapObjectTapListener;
import ru.yandex.maps.mapkit.MapViewListener;
import ru.yandex.maps.mapkit.NightMode;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;
import ru.yandex.maps.mapkit.location.LocationManager;

/**
 * Serves as the callbacks for three cursor loaders, told apart by the constants below. It is also
 * the continuous location listener that onResume subscribes and onPause unsubscribes.
 */
public class WalkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocationListener {
    private static final String TAG = "WalkFragment";
    /**
     * Driven only by mMapLoadReceiver and mStopProgressBar.
     */
    private SmoothProgressBar mSmoothProgress;

    /**
     * Action queued by showPoint, showItem or showQuest while the fragment has no view;
     * performDeferredCommand runs it and clears it in onResume. If it is set when onCreateView
     * runs, both the initial centring on the user and the saved-state restore are skipped, so the
     * queued action alone positions the map.
     */
    Runnable mDeferredCommand;

    /**
     * Loader ids, checked again in onCreateLoader, onLoadFinished and onLoaderReset to tell apart
     * the feed cursor, the single-quest cursor and the posts of one item.
     */
    private static final int LOADER_MAP_ITEMS = 0;
    private static final int LOADER_QUEST = 1;
    private static final int LOADER_ITEM = 2;

    /**
     * Each kind has a normal and an active icon. setActivePin picks the active one and
     * unsetActivePin restores the normal one by branching the same way on the object's id.
     */
    private ImageDescriptor mPinImage;
    private ImageDescriptor mActivePinImage;

    private ImageDescriptor mFavoritePinImage;
    private ImageDescriptor mActiveFavoritePinImage;

    private ImageDescriptor mQuestImage;
    private ImageDescriptor mActiveQuestImage;
    private ImageDescriptor mFinishImage;

    private ImageDescriptor mClusterPinImage;

    /**
     * Mini-quest icons chosen by position in the feed: index 0 uses mMiniQuestImage, index 1 uses
     * mMiniQuestImage2 and higher indexes use mMiniQuestImage3. Only the first mini-quest gets an
     * active variant through taps.
     */
    private ImageDescriptor mMiniQuestImage;
    private ImageDescriptor mMiniQuestImage2;
    private ImageDescriptor mMiniQuestImage3;
    private ImageDescriptor mActiveMiniQuestImage;

    /**
     * Id of the highlighted placemark. It can outlive the placemark itself, so addObject
     * re-highlights a placemark whose id equals it when a later load adds that placemark again.
     */
    private MapObjectId mActiveObjectId;

    /**
     * Selections written by onSaveInstanceState and read back in onCreateView. setItemSelected and
     * setQuestSelected each set one of them and clear the other.
     */
    private Integer mSelectedQuestId;
    private Integer mSelectedItemId;
    /**
     * Finish id whose tooltip has already been opened. process runs on every feed load, and this
     * keeps a completed walk from reopening the same finish tooltip and moving the camera each
     * time.
     */
    private Integer mShownFinishId;

    private MapView mMapView;

    private TooltipPostView mTooltipPostView;
    private TooltipQuestView mTooltipQuestView;
    private TooltipFinishView mTooltipFinishView;

    /**
     * Feeds device heading to the callback set in onCreateView, which rotates the map only in
     * COMPASS mode.
     */
    private OrientationProvider mOrientationProvider;
    /**
     * Its click action and background are replaced on every setMode call.
     */
    private View mCenterButton;


    /**
     * Returns a mutable copy of bitmap with text drawn centred both ways; the source bitmap is
     * left unchanged. The baseline is the canvas middle minus half of descent plus ascent. ascent
     * is negative, so with ascent -12 and descent 4 the baseline lands 4 px below the middle,
     * which centres the glyphs visually.
     */
    public Bitmap drawText(Bitmap bitmap, String text, int textWidth, int textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.colorIdleToolbar));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontUtils.getFont(getActivity(), 1));
        // Bitmaps from BitmapFactory.decodeResource are normally immutable, and a Canvas can only
        // draw into a mutable bitmap, hence the copy.
        Bitmap b = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(b);
        final int xPos = canvas.getWidth() / 2;
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, textPaint);
        return b;
    }

    /**
     * Cache of cluster icons keyed by the count passed to getClusterImage. Each distinct count is
     * decoded and drawn once and then reused for the rest of the fragment's life.
     */
    java.util.Map<Integer, ImageDescriptor> mClusterImages = new HashMap<Integer, ImageDescriptor>();
    /**
     * Set in onFinished and cleared when mStopProgressBar runs. While it is set, onLoading does
     * not call progressiveStart again.
     */
    private Boolean mIsStopping = false;
    /**
     * Posted one second after a load finishes. A new load starting within that second cancels it,
     * so the bar keeps running instead of flickering between back-to-back loads.
     */
    private Runnable mStopProgressBar = new Runnable() {
        @Override
        public void run() {
            mSmoothProgress.progressiveStop();
            mIsStopping = false;
        }
    };

    /**
     * Returns the cached icon for a cluster count, or builds one from the cluster drawable with
     * the count written on it. Counts above 99 are labelled 99+, and zero or negative counts get
     * the bare drawable with no text. For example, a count of 7 on a density-2 screen draws "7" at
     * 32 px.
     */
    private ImageDescriptor getClusterImage(int value) {
        Integer idx = value;
        if (mClusterImages.containsKey(idx)) {
            return mClusterImages.get(idx);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_map_cluster);
            float scale = getResources().getDisplayMetrics().density;
            // Converts 16 dp to pixels for the current screen density.
            int pixels = (int) (16 * scale);
            String text;
            if (value > 99)
                text = "99+";
            else
                text = Integer.toString(value);
            if (value > 0) {
                bmp = drawText(bmp, text, bmp.getWidth(), pixels);
            }
            ImageDescriptor image = ImageDescriptorFactory.createFromBitmap(bmp);
            mClusterImages.put(idx, image);
            return image;
        }
    }

    /**
     * FINDME means the camera is away from the user and the button recentres. CENTERED means the
     * camera is on the user and the button turns on compass rotation. COMPASS rotates the map with
     * the device heading, and its button returns to CENTERED with north up.
     */
    private enum Mode {FINDME,CENTERED,COMPASS}

    private Mode mMode;

    /**
     * Rebinds the centre button's click action and background for the new mode, then refreshes the
     * user placemark icon, which differs in COMPASS. It is called on every camera change, so it
     * must stay cheap and idempotent. Going from COMPASS to FINDME animates the rotation back to
     * zero here, and COMPASS to CENTERED does so in the button handler. All other transitions
     * leave the rotation unchanged.
     */
    private void setMode(Mode mode) {
        Mode old = mMode;
        // old is read before the assignment so that the COMPASS check below sees the previous
        // mode.
        mMode = mode;

        View button = mCenterButton;

        if (mMode == Mode.FINDME) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMapCenter();
                }
            });
            button.setBackgroundResource(R.drawable.selector_button_find_me);
            if (old == Mode.COMPASS) {
                // reset rotation
                Point p = new Point(mMapView.getWidth()/2, mMapView.getHeight()/2);
                // Rotation pivots on the view centre in screen pixels, so the map turns around
                // what the user is looking at.
                mMapView.getMap().getCameraUpdater().rotationTo(p, 0.0f, true);
            }
        } else if (mMode == Mode.CENTERED) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(Mode.COMPASS);
                }
            });
            button.setBackgroundResource(R.drawable.selector_button_compass);
        } else if (mMode == Mode.COMPASS) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(Mode.CENTERED);
                    // reset rotation
                    Point p = new Point(mMapView.getWidth()/2, mMapView.getHeight()/2);
                    mMapView.getMap().getCameraUpdater().rotationTo(p, 0.0f, true);
                }
            });
            button.setBackgroundResource(R.drawable.selector_button_compass);
        }

        // There is no user placemark before the first location fix, so there may be nothing to
        // update yet.
        PlacemarkMapObject userimage = findUserImage();
        if (userimage != null) {
            setUserImageIcon(userimage);
        }

    }

    private LocationManager getLocationManager() {
        // Requires the host activity to be a BaseActivity, or the cast throws.
        return ((BaseActivity)getActivity()).getLocationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_walk, container, false);

        // The click handler casts the host to MainActivity, so this fragment can only start walk
        // generation when hosted there.
        ImageView mImageQuestRequestChain = (ImageView) rootView.findViewById(R.id.imageQuestChainRequest);
        mImageQuestRequestChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startGenerateWalk();
            }
        });

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        mMapView.getMap().setNightMode(NightMode.OFF);

        // Icons are built once per view creation and shared by every placemark that addObject
        // creates later.
        mPinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_green_normal, getActivity());
        mActivePinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_green_pressed, getActivity());
        mFavoritePinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_green_normal, getActivity());
        mActiveFavoritePinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_green_pressed, getActivity());
        mQuestImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_orange_normal, getActivity());
        mActiveQuestImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_orange_pressed, getActivity());
        mMiniQuestImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_pink_normal, getActivity());
        mActiveMiniQuestImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_pink_pressed, getActivity());
        mMiniQuestImage2 = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_walk_2, getActivity());
        mMiniQuestImage3 = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_walk_3, getActivity());
        mClusterPinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_cluster, getActivity());
        mFinishImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_walk_finish, getActivity());
        AppLog.d("WalkFragment", "onCreateView, mMapView is" + mMapView);

        mSmoothProgress = (SmoothProgressBar) rootView.findViewById(R.id.smoothProgressBar);
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

        // A tap on empty map closes every tooltip, drops both selection ids and restores the
        // highlighted pin's normal icon. Returning true marks the tap as handled.
        mMapView.getMap().setInputListener(new InputListener() {
            @Override
            public boolean onTap(GeoPoint geoPoint) {
                mTooltipPostView.close();
                mTooltipQuestView.close();
                mTooltipFinishView.close();

                mSelectedQuestId = null;
                mSelectedItemId = null;
                unsetActivePin();
                return true;
            }

            @Override
            public boolean onLongTap(GeoPoint geoPoint) {
                return false;
            }
        });

        // Dragging the map (ACTION_MOVE) closes the tooltips and drops the selection ids. Unlike a
        // tap, it leaves the highlighted pin icon and mActiveObjectId as they are.
        mMapView.setOnTouchInterceptListener(new MapView.OnTouchInterceptListener() {
            @Override
            public void onTouch(MotionEvent event) {
                AppLog.d(TAG, "onTouch detected");
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    mTooltipQuestView.close();
                    mTooltipPostView.close();
                    mTooltipFinishView.close();

                    mSelectedQuestId = null;
                    mSelectedItemId = null;
                }
            }
        });

        // Every camera change schedules a feed reload and derives the button mode by comparing the
        // camera target with the last fix. The tolerance is 0.0001 degrees on each axis, about 11
        // m of latitude. Within it, FINDME becomes CENTERED while CENTERED and COMPASS stay.
        // Outside it, or with no fix yet, the mode becomes FINDME.
        mMapView.getMap().setMapViewListener(new MapViewListener() {
            @Override
            public void onCameraViewChanged() {
                updateVisibleObjectsFeed();
                // если положение камеры совпадает с положением GPS- на кнопке usercentered, иначе  findme
                CameraPosition camPosition = mMapView.getMap().getCameraModel().getPosition();
                GeoPoint p = camPosition.getPosition();

                AppLog.d(TAG, "onCameraViewChanged " + camPosition.getZoom());

                Location l = getLocationManager().getLastLocation();
                if (l != null &&
                        ((Math.abs(l.getPos().getLatitude() - p.getLatitude()) < 0.0001) && (Math.abs(l.getPos().getLongitude() - p.getLongitude()) < 0.0001))) {
                    if (mMode == Mode.FINDME) {
                        setMode(Mode.CENTERED);
                    }
                } else {
                    setMode(Mode.FINDME);
                }
            }
        });

        mTooltipPostView = (TooltipPostView) rootView.findViewById(R.id.tooltip);
        mTooltipQuestView = (TooltipQuestView) rootView.findViewById(R.id.questtooltip);
        mTooltipFinishView = (TooltipFinishView) rootView.findViewById(R.id.finishtooltip);

        // There are three startup paths. A fresh creation with nothing queued centres on the user.
        // A recreation restores the camera and reopens the saved quest or item selection. With a
        // deferred command queued, neither happens and the command positions the map in onResume.
        if (savedInstanceState == null && mDeferredCommand == null) {
            startMapCenter();
        } else if (savedInstanceState != null && mDeferredCommand == null) {
            double lon = savedInstanceState.getDouble("lon");
            double lat = savedInstanceState.getDouble("lat");

            double zoom = savedInstanceState.getDouble("zoom");

            // initLoader reuses a loader already registered under that id instead of querying
            // again. If both ids were saved, the quest selection wins.
            if (savedInstanceState.containsKey("questId")) {
                mSelectedQuestId = savedInstanceState.getInt("questId");
                mTooltipQuestView.setQuestId(mSelectedQuestId);
                Bundle params = new Bundle();
                params.putInt("id", mSelectedQuestId);
                getLoaderManager().initLoader(LOADER_QUEST, params, this);
            } else if (savedInstanceState.containsKey("itemId")) {
                mSelectedItemId = savedInstanceState.getInt("itemId");
                Bundle params = new Bundle();
                params.putInt("id", mSelectedItemId);
                getLoaderManager().initLoader(LOADER_ITEM, params, this);
            }

            // The restored camera target is wrapped in a Location so that the same centerMap used
            // for live fixes can apply it.
            Location l = new Location();
            l.setPos(new GeoPoint(lat, lon));
            centerMap(l, zoom);
        }

        // Tooltips whose selection was not restored start closed, and the finish tooltip always
        // starts closed.
        if (mSelectedQuestId == null) {
            mTooltipQuestView.close();
        }

        if (mSelectedItemId == null) {
            mTooltipPostView.close();
        }
        mTooltipFinishView.close();
        // Requests the first feed for whatever camera the paths above produced.
        updateVisibleObjectsFeed();

        mCenterButton = rootView.findViewById(R.id.buttonCenterOnUser);
        mOrientationProvider = new OrientationProvider(getActivity());
        mOrientationProvider.setCallback(new OrientationProvider.Callback() {
            @Override
            public void orientationChange(float []values) {
                if (mMode == Mode.COMPASS) {
                    Point p = new Point(mMapView.getWidth()/2, mMapView.getHeight()/2);
                    // values[0] is in radians and is converted to degrees for rotationTo. For
                    // example, 1.5708 becomes about 90 degrees.
                    mMapView.getMap().getCameraUpdater().rotationTo(p, (float)(values[0]/3.141592653589793*180.0), true);
                }
            }
        });
        // setMode needs mCenterButton, which is assigned above, so this call has to come last.
        // Starting in FINDME lets the first camera change decide whether the camera is on the
        // user.
        setMode(Mode.FINDME);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("lat", mMapView.getMap().getCameraModel().getPosition().getPosition().getLatitude());
        outState.putDouble("lon", mMapView.getMap().getCameraModel().getPosition().getPosition().getLongitude());
        outState.putDouble("zoom", mMapView.getMap().getCameraModel().getPosition().getZoom());

        if (mSelectedQuestId != null) {
            outState.putInt("questId", mSelectedQuestId);
        }
        if (mSelectedItemId != null) {
            outState.putInt("itemId", mSelectedItemId);
        }
    }

    /**
     * Runs the queued action at most once and then drops it.
     */
    private void performDeferredCommand() {
        if (mDeferredCommand != null) {
            mDeferredCommand.run();
            mDeferredCommand = null;
        }
    }

    /**
     * Requests a load of the item feed around the camera target. The radius is the
     * GeoUtils.distanceGrad distance to the top-left corner of the visible region, so the request
     * spans the screen. The feed loader is then restarted. The checks skip the work when the
     * delayed post fires after the fragment has lost its activity or the map.
     */
    Runnable mUpdateVisibleObjectsFeedRunnable = new Runnable() {
        @Override
        public void run() {
            Map map = mMapView.getMap();
            Context context = getActivity();

            if (map != null && context != null) {
                GeoPoint p = map.getCameraModel().getPosition().getPosition();
                GeoPoint corner = map.getCameraModel().getVisibleRegion().getTopLeft();

                double distance = GeoUtils.distanceGrad(p, corner);
                DataServiceHelper.startLoadUri(context, UriUtils.itemfeed().lat(p.getLatitude()).lon(p.getLongitude()).range(distance).build());
                // Restarting the loader re-queries the feed so process runs against fresh rows.
                getLoaderManager().restartLoader(LOADER_MAP_ITEMS, new Bundle(), WalkFragment.this);
            }
        }
    };

    /**
     * Debounces feed requests by cancelling the pending run and scheduling a new one 300 ms later,
     * so a continuous pan sends a single request once the camera settles. For example, calls at 0,
     * 100 and 250 ms produce one run at 550 ms.
     */
    public void updateVisibleObjectsFeed() {
        mHandler.removeCallbacks(mUpdateVisibleObjectsFeedRunnable);
        mHandler.postDelayed(mUpdateVisibleObjectsFeedRunnable, 300);
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the debounce
     * and progress runnables run on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Drives the progress bar from load-state broadcasts for the item-feed Uri that onResume sets.
     */
    private ProgressBroadcastReceiver mMapLoadReceiver = new ProgressBroadcastReceiver() {
        @Override
        public void onLoading(Uri uri) {
            // A new load cancels any pending stop, which keeps the bar animating across
            // consecutive loads.
            mHandler.removeCallbacks(mStopProgressBar);
            if (!mIsStopping) {
                mSmoothProgress.progressiveStart();
            }
        }

        @Override
        public void onFinished(Uri uri) {
            // The stop is delayed by one second. mIsStopping marks that window so that onLoading
            // does not restart the animation during it.
            mHandler.postDelayed(mStopProgressBar, 1000);
            mIsStopping = true;
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // Each register call in this method has a matching unregister in onPause, and the pairs
        // repeat on every resume and pause.
        mMapLoadReceiver.setUri(UriUtils.itemfeed().build());
        IntentFilter mIntentFilter = new IntentFilter("ru.daldeno.actions.get_state");
        getActivity().registerReceiver(mMapLoadReceiver, mIntentFilter);
        DataServiceHelper.askProgress(getActivity(), UriUtils.itemfeed().build());
        // initLoader keeps an existing feed loader and its cursor across pause and resume, rather
        // than forcing a new query.
        getLoaderManager().initLoader(LOADER_MAP_ITEMS, new Bundle(), this);
        // FINE accuracy with zero time and zero distance thresholds asks for every update. Each
        // fix arrives in onLocationChanged and moves the user placemark.
        getLocationManager().subscribeForLocationUpdates(Location.AccuracyClass.FINE, 0L, 0.0f, this);
        mOrientationProvider.onResume();
        // Runs after the loader and the location subscription are set up, so a queued showItem or
        // showQuest can restart loaders and read the last location.
        performDeferredCommand();

        // Reloads the feed now if AppUtils reports a pending reload. The local broadcast
        // registered next covers requests that arrive while the fragment is resumed.
        if (AppUtils.shouldReloadItemFeed()) {
            reloadItemFeed();
        }
        IntentFilter filter = new IntentFilter("ru.daldeno.reload_item_feed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mItemFeedReloadReceiver, filter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Sends the analytics event each time the fragment becomes visible to the user, not
            // just the first time.
            AppUtils.sendMetricaEvent("walkfragment opened");
        }
    }

    /**
     * Waits for one fresh fine fix and then requests the feed around the current camera target,
     * not around the fix, which only acts as the trigger. Afterwards it marks the reload as done.
     * The load uses the application context, which outlives the fragment's activity.
     */
    void reloadItemFeed() {
        getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, new LocationListener() {
            @Override
            public void onStatusChanged(boolean b) {}
            @Override
            public void onLocationChanged(Location location) {
                Map map = mMapView.getMap();
                GeoPoint p = map.getCameraModel().getPosition().getPosition();
                GeoPoint corner = map.getCameraModel().getVisibleRegion().getTopLeft();

                double distance = GeoUtils.distanceGrad(p, corner);
                DataServiceHelper.startLoadUri(KrvdApplication.getInstance(), UriUtils.itemfeed().lat(p.getLatitude()).lon(p.getLongitude()).range(distance).build());
                AppUtils.markItemFeedAsReloaded();
            }
        });
    }



    /**
     * Registered only between onResume and onPause, so reload requests sent while the fragment is
     * paused are not received here.
     */
    BroadcastReceiver mItemFeedReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadItemFeed();
        }
    };

    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so no broadcasts or location fixes reach this
        // fragment while it is paused.
        mOrientationProvider.onPause();
        getActivity().unregisterReceiver(mMapLoadReceiver);
        getLocationManager().unsubscribeFromLocationUpdates(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemFeedReloadReceiver);
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle params) {
        if (loaderId == LOADER_MAP_ITEMS) {
            return new CursorLoader(getActivity(),
                    DataProvider.FullItemFeed.CONTENT_URI, new String[]{
                    "source_id",
                    "lat",
                    "lon",
                    "subtype",
                    "item_type",
                    "subscribed",
                    "item_count",
                    "quest_type",
                    "completed",
                    "expires"
            }, null, null, null);
        }

        if (loaderId == LOADER_QUEST) {
            int questId = params.getInt("id");

            return new CursorLoader(getActivity(),
                    DataProvider.FullCurrentQuests.CONTENT_URI,
                    DataProvider.FullCurrentQuests.ALL,
                    "source_id = ?", new String[] {Integer.toString(questId)}, null);
        }

        if (loaderId == LOADER_ITEM) {
            int itemId = params.getInt("id");

            return new CursorLoader(getActivity(),
                    DataProvider.FullPosts.CONTENT_URI,
                    DataProvider.BaseColumns.ALL,
                    "item_id =?",
                    new String[]{Integer.toString(itemId)}, "rating desc");
        }
        return null;
    }

    /**
     * Restores the normal icon on the highlighted placemark if it is still on the map, then always
     * clears mActiveObjectId. Clusters, finish points and the user placemark have no branch here,
     * so their icons are left as they are.
     */
    private void unsetActivePin() {
        AppLog.d("WalkFragment", "unsetActivePin");
        if (mActiveObjectId != null) {
            AppLog.d("WalkFragment", "mActiveObject != null");
            MapObject activeItem = findMapObject(mActiveObjectId);
            if (activeItem != null) {
                try {
                    AppLog.d("WalkFragment", "activeItem != null");
                    MapObjectId objectId = (MapObjectId) activeItem.getUserData();
                    if (objectId.isItem()) {
                        AppLog.d("WalkFragment", "setting icon of item");
                        if (objectId.isFavorite()) {
                            ((PlacemarkMapObject) activeItem).setIcon(mFavoritePinImage);
                        } else {
                            ((PlacemarkMapObject) activeItem).setIcon(mPinImage);
                        }
                    } else if (objectId.isQuestExact()) {
                        AppLog.d("WalkFragment", "setting icon of questitem");
                        ((PlacemarkMapObject) activeItem).setIcon(mQuestImage);
                    } else if (objectId.isMiniQuest()) {
                        AppLog.d("WalkFragment", "setting icon of questitem");
                        ((PlacemarkMapObject) activeItem).setIcon(mMiniQuestImage);
                    }
                } catch (Exception e) {
                    AppLog.d("WalkFragment", "Почините мапкит наконец!");
                    e.printStackTrace();
                }
            }
        }
        AppLog.d("WalkFragment", "almost done unsetActivePin");
        mActiveObjectId = null;
        AppLog.d("WalkFragment", "done unsetActivePin");
    }

    /**
     * Clears the previous highlight first, so only the newest call's placemark keeps an active
     * icon. The object's user data must be a MapObjectId or the cast throws. A finish point
     * becomes active without an icon change because no branch matches it.
     */
    private void setActivePin(MapObject object) {
        unsetActivePin();
        mActiveObjectId = (MapObjectId) object.getUserData();

        MapObjectId objectId = (MapObjectId) object.getUserData();
        if (objectId.isItem()) {
            if (objectId.isFavorite()) {
                ((PlacemarkMapObject) object).setIcon(mActiveFavoritePinImage);
            } else {
                ((PlacemarkMapObject) object).setIcon(mActivePinImage);
            }
        } else if (objectId.isQuestExact()) {
            ((PlacemarkMapObject) object).setIcon(mActiveQuestImage);
        } else if (objectId.isMiniQuest()) {
            ((PlacemarkMapObject) object).setIcon(mActiveMiniQuestImage);
        }
    }

    /**
     * Scans every placemark linearly and compares its user data with equals. Returns the first
     * match, or null when there is no map or no match.
     */
    private MapObject findMapObject(MapObjectId id) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject object : map.getMapObjects().getChildren()) {
                if (object.getUserData().equals(id))
                    return object;
            }
        }
        return null;
    }

    /**
     * Matches on isItem(id) instead of full equality, so a placemark is found by item id whatever
     * else its MapObjectId holds.
     */
    private MapObject findMapObjectItem(int id) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject object : map.getMapObjects().getChildren()) {
                if (((MapObjectId) object.getUserData()).isItem(id))
                    return object;
            }
        }
        return null;
    }

    /**
     * Same scan as findMapObjectItem, but matches quest placemarks by id through isQuest.
     */
    private MapObject findMapObjectQuest(int id) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject object : map.getMapObjects().getChildren()) {
                if (((MapObjectId) object.getUserData()).isQuest(id))
                    return object;
            }
        }
        return null;
    }


    /**
     * One reconciliation pass per feed load. process fills the camera target and radius fields
     * first, and isVisible and getVisibleObjects are only valid after that, because they read
     * those fields.
     */
    class MapObjectsProcessor {
        double visibleRange;
        GeoPoint camPosition;
        GeoPoint bottomLeft;

        /**
         * A point is visible when its GeoUtils.distanceGrad distance to the camera target is
         * strictly below visibleRange. The area tested is a circle around the target, not the
         * screen rectangle.
         */
        boolean isVisible(GeoPoint geo) {
            boolean result = false;
            if (GeoUtils.distanceGrad(geo, camPosition) < visibleRange)
                result = true;
            AppLog.d(TAG, "visible " + geo.toString() + " " + camPosition + " " + visibleRange + " " + result);
            return result;
        }

        /**
         * Removes every placemark whose north-east bound falls outside the circle, except the user
         * placemark. The rest are returned keyed by id, so that process can tick off the ones the
         * new cursor still contains.
         */
        java.util.Map<MapObjectId, MapObject> getVisibleObjects() {
            java.util.Map<MapObjectId, MapObject> result = new HashMap<MapObjectId, MapObject>();
            for (MapObject object : mMapView.getMap().getMapObjects().getChildren()) {
                if (isVisible(object.getBounds().getNorthEast()) || ((MapObjectId) object.getUserData()).isSelf()) {
                    // Пока не убираем юзеровые картинки напрочь
                    AppLog.d(TAG, "onLoadFinished saving object");
                    result.put((MapObjectId) object.getUserData(), object);
                } else {
                    AppLog.d(TAG, "onLoadFinished deleting object");
                    mMapView.getMap().getMapObjects().remove(object);

                }
            }
            return result;
        }

        /**
         * Adds a placemark with its id as user data, attaches a tap listener for its kind, and
         * then sets its icon. The placemark is highlighted if its id equals mActiveObjectId.
         * Clusters and mini-quests after the first get no tap listener.
         */
        void addObject(final MapObjectId objectId, final GeoPoint geo) {
            // остальное определяем позже
            AppLog.d(TAG, "adding new object to map");
            PlacemarkMapObject place = mMapView.getMap().getMapObjects().addPlacemark(geo);
            place.setUserData(objectId);
            if (objectId.isItem()) {
                // An item tap selects the item and clears any quest selection. It then reloads
                // LOADER_ITEM with this id, passes the last fix to the tooltip, moves the camera
                // to the pin and highlights it.
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        AppLog.d(TAG, "tapped item with id =" + objectId.getId());
                        mTooltipFinishView.close();
                        mTooltipQuestView.close();
                        mSelectedQuestId = null;
                        mSelectedItemId = objectId.getId();

                        mTooltipPostView.open();
                        Bundle params = new Bundle();
                        params.putInt("id", objectId.getId());
                        getLoaderManager().restartLoader(LOADER_ITEM, params, WalkFragment.this);
                        mTooltipPostView.setUserLocation(getLocationManager().getLastLocation());
                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            } else if (objectId.isQuestExact()) {
                // Calls showQuest with a null point, so showQuest does not centre the map; this
                // listener moves the camera to the pin itself.
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        mTooltipFinishView.close();
                        mTooltipPostView.close();
                        showQuest(objectId.getId(), null);

                        mTooltipQuestView.setUserLocation(getLocationManager().getLastLocation());
                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            } else if (objectId.isMiniQuest() && objectId.getIndex() == 0) {
                // Only the first mini-quest (index 0) opens the quest tooltip for its id. Other
                // mini-quests were given no listener above.
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        mTooltipPostView.close();

                        showQuest(objectId.getId(), null);

                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            } else if (objectId.isFinish()) {
                // A finish tap closes the quest and post tooltips and moves the camera, but opens
                // no tooltip itself. The finish tooltip is opened only by process, once a walk is
                // completed.
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        mTooltipQuestView.close();
                        mTooltipPostView.close();
                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });

            }

            // Picks the icon. An id equal to mActiveObjectId goes through setActivePin, so a
            // selection made before its placemark existed is still shown as active.
            if (objectId.isItem()) {
                AppLog.d(TAG, "item " + objectId.toString());
                if (mActiveObjectId != null && mActiveObjectId.equals(objectId)) {
                    setActivePin(place);
                } else {
                    if (objectId.isFavorite()) {
                        place.setIcon(mFavoritePinImage);
                    } else {
                        place.setIcon(mPinImage);
                    }
                }
            } else if (objectId.isQuestExact()) {
                AppLog.d(TAG, "quest " + objectId.toString());
                if (mActiveObjectId != null && mActiveObjectId.equals(objectId)) {
                    setActivePin(place);
                } else {
                    place.setIcon(mQuestImage);
                }
            } else if (objectId.isMiniQuest()) {
                AppLog.d(TAG, "miniquest " + objectId.toString());
                if (mActiveObjectId != null && mActiveObjectId.equals(objectId)) {
                    setActivePin(place);
                } else {
                    // Maps the mini-quest index to its icon, so indexes 0, 1 and 2 each get a
                    // different flag.
                    if (objectId.getIndex() == 0) {
                        place.setIcon(mMiniQuestImage);
                    } else if (objectId.getIndex() == 1) {
                        place.setIcon(mMiniQuestImage2);
                    } else {
                        place.setIcon(mMiniQuestImage3);
                    }
                }
            } else if (objectId.isCluster()) {
                AppLog.d(TAG, "cluster " + objectId.toString());
                // A cluster's icon shows its row count, drawn once per count through
                // getClusterImage.
                place.setIcon(getClusterImage(objectId.getItemCount()));
            } else if (objectId.isFinish()) {
                AppLog.d(TAG, "finish " + objectId.toString());
                place.setIcon(mFinishImage);
            }
        }

        /**
         * Reconciles the placemarks with a fresh feed cursor. Placemarks already shown and still
         * wanted are left untouched, new visible rows are added, and whatever remains in
         * possibleObjects after the loop is removed, except the user placemark. The radius is the
         * distance from the camera target to the bottom-left corner of the visible region.
         */
        void process(Cursor cursor) {
            // remove previous objects
            camPosition = mMapView.getMap().getCameraModel().getPosition().getPosition();
            bottomLeft =  mMapView.getMap().getCameraModel().getVisibleRegion().getBottomLeft();
            visibleRange = GeoUtils.distanceGrad(camPosition, bottomLeft);
            java.util.Map<MapObjectId, MapObject> possibleObjects = getVisibleObjects();

            AppLog.d("WalkFragment", "onLoadFinished total object count = " + possibleObjects.size());


            // Rewinds to before the first row, so the loop covers every row even if the cursor was
            // read before.
            cursor.moveToPosition(-1);
            int miniquestCount = 0;
            GeoPoint finishGeo = null;
            int finishId = 0;
            boolean is_walk_completed = false;
            while(cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("source_id"));
                int type = cursor.getInt(cursor.getColumnIndex("item_type"));
                int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                int questtype = cursor.getInt(cursor.getColumnIndex("quest_type"));
                String additional = null;
                // The expires column is read only for subtype 2 and passed to MapObjectId as extra
                // data. For every other row that extra data is null.
                if (subtype == 2) {
                    additional = cursor.getString(cursor.getColumnIndex("expires"));
                }

                // mini quests are shown with their own subtype
                if (subtype == 2 && questtype == Quest.Type.QUEST_TYPE_MINI.getValue()) {
                    subtype = 3;
                }

                // Only the first three mini-quest rows in cursor order are shown. Later ones are
                // skipped before possibleObjects.remove, so a fourth one shown by an earlier load
                // is removed at the end. For example, five mini-quest rows give indexes 0, 1 and
                // 2, and the last two are skipped.
                if (subtype == 3) {
                    miniquestCount++;
                    if (miniquestCount > 3)
                        continue;
                }

                GeoPoint geo = new GeoPoint(
                        cursor.getDouble(cursor.getColumnIndex("lat")),
                        cursor.getDouble(cursor.getColumnIndex("lon"))
                );
                boolean fav = cursor.getInt(cursor.getColumnIndex("subscribed")) == 1;
                int item_count = 0;
                // Cluster rows take MapObjectId.TYPE_CLUSTER as their subtype and carry their
                // item_count. All other rows keep a count of 0.
                if (type == DataProvider.Items.TYPE_CLUSTER) {
                    subtype = MapObjectId.TYPE_CLUSTER;
                }
                if (type == DataProvider.Items.TYPE_CLUSTER) {
                    item_count = cursor.getInt(cursor.getColumnIndex("item_count"));
                }

                AppLog.d(TAG, String.format("Adding item %d %d %d count %d", id, type, subtype, item_count));
                MapObjectId objectId = new MapObjectId(id, subtype, fav, item_count, additional);
                if (subtype == 3) {
                    // miniquestCount was already incremented for this row, so the index runs 0, 1,
                    // 2.
                    objectId.setIndex(miniquestCount-1);
                }
                AppLog.d(TAG, "objectId type " + objectId.getType());
                // A row gets a new placemark only if it is visible and not already present. It is
                // removed from possibleObjects either way, which marks any existing placemark for
                // it as still wanted. Lookups rely on MapObjectId's equals and hashCode.
                if (isVisible(geo) && !possibleObjects.containsKey(objectId)) {
                    AppLog.d(TAG, "objectId type " + objectId.getType() + " visible");
                    addObject(objectId, geo);
                }
                possibleObjects.remove(objectId);
                // The last finish row in the cursor wins. A NULL in completed keeps the flag from
                // earlier rows.
                if (objectId.isFinish()) {
                    finishGeo = geo;
                    finishId = objectId.getId();
                    int index = cursor.getColumnIndex("completed");
                    if (!cursor.isNull(index)) {
                        if (cursor.getInt(index) == 1)
                            is_walk_completed = true;
                        else
                            is_walk_completed = false;
                    }
                }
            }

            // if has finish and walk completed
            if (finishGeo != null && is_walk_completed && !Integer.valueOf(finishId).equals(mShownFinishId)) {
                // The finish tooltip opens and the camera moves to the finish only for a completed
                // walk whose finish id differs from mShownFinishId. Recording the id first stops
                // later loads from repeating this. For example, with mShownFinishId null and
                // finish 42 completed, the tooltip opens; the next load with 42 is skipped.
                mShownFinishId = finishId;
                mTooltipFinishView.open(finishId);
                mTooltipQuestView.close();
                mTooltipPostView.close();
                mMapView.getMap().getCameraUpdater().moveTo(finishGeo, true);
            }

            AppLog.d("WalkFragment", "cursor count = " + cursor.getCount());

            AppLog.d("WalkFragment", "possible objects to remove :" + possibleObjects.size());
            // Placemarks left here are no longer in the feed. The user placemark is spared,
            // because getVisibleObjects keeps it in the map regardless of distance.
            for (MapObject mapObject : possibleObjects.values()) {
                if (!((MapObjectId)mapObject.getUserData()).isSelf()) {
                    mMapView.getMap().getMapObjects().remove(mapObject);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        AppLog.d(TAG, "onLoadFinished");
        if (loader.getId() == LOADER_MAP_ITEMS) {
            try {
                new MapObjectsProcessor().process(cursor);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (loader.getId() == LOADER_QUEST) {
            // An empty result, or a quest marked done, closes the quest and finish tooltips and
            // clears the quest selection. Otherwise the first row is copied into ContentValues for
            // the tooltip.
            boolean hasdata = cursor.moveToFirst();
            if (!hasdata) {
                mTooltipFinishView.close();
                mTooltipQuestView.close();
                mSelectedQuestId = null;
            } else {
                boolean done = cursor.getInt(cursor.getColumnIndex("done")) == 1;
                if (done) {
                    // скрываем если уже завершен
                    mTooltipFinishView.close();
                    mTooltipQuestView.close();
                    mSelectedQuestId = null;
                } else {
                    AppLog.d(TAG, "QuestTooltipView onLoaderFinished");
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    mTooltipQuestView.setData(values);
                }
            }
        } else if (loader.getId() == LOADER_ITEM) {
            // The query sorts by rating, highest first, so the first row, the top-rated post,
            // fills the tooltip. No rows closes the tooltip and clears the item selection.
            boolean hasdata = cursor.moveToFirst();
            if (!hasdata) {
                mTooltipPostView.close();
                mSelectedItemId = null;
            } else {
                AppLog.d(TAG, "TooltipView onLoaderFinished");
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                mTooltipPostView.setData(values);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_QUEST) {
            mTooltipQuestView.setData(null);
        }
        if (loader.getId() == LOADER_ITEM) {
            mTooltipPostView.setData(null);
        }
    }

    /**
     * Closes one tooltip per call, checking finish, then post, then quest. Returns true when it
     * closed one and false when none was visible. Closing the finish tooltip leaves the
     * highlighted pin as it is, while the other two branches also restore the pin.
     */
    public boolean onBackPressed() {
        if (mTooltipFinishView.getVisibility() == View.VISIBLE) {
            mTooltipFinishView.close();
            return true;
        } else if (mTooltipPostView.getVisibility() == View.VISIBLE) {
            unsetActivePin();
            mSelectedItemId = null;

            mTooltipPostView.close();
            return true;
        } else if (mTooltipQuestView.getVisibility() == View.VISIBLE) {
            unsetActivePin();
            mTooltipQuestView.close();
            mSelectedQuestId = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses zoom 16 when no zoom is given.
     */
    protected void centerMap(Location location) {
        centerMap(location, 16.0);
    }
    /**
     * Sets the camera model's position directly, then animates to a new camera position at the
     * location with the requested zoom. The call does nothing when the view has no map.
     */
    protected void centerMap(Location location, double zoom) {
        AppLog.d(TAG, "mapcenter: Setting user coordinates first time");
        Map map = mMapView.getMap();
        if (map != null) {
            map.getCameraModel().getPosition().setPosition(location.getPos());

            CameraPosition camPos = new CameraPosition(location.getPos(), 0.0f, 0.0f, (float) zoom);
            map.getCameraUpdater().animationTo(camPos, true);
        }
    }

    /**
     * Uses the last known fix if there is one. Otherwise it waits for one fine fix and then
     * centres the map and places the user placemark. Each call made while there is no fix
     * registers another single-update request.
     */
    protected void startMapCenter() {
        Location l = getLocationManager().getLastLocation();
        if (l != null) {
            centerMap(l);
            putUserImage(l);
        } else {
            AppLog.d(TAG, "mapcenter : registering event");
            getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, new LocationListener() {
                @Override
                public void onStatusChanged(boolean b) {
                }
                @Override
                public void onLocationChanged(Location location) {

                    centerMap(location);
                    putUserImage(location);

                }
            });
        }
    }

    /**
     * Returns the placemark whose id is the self marker, or null when there is no view, no map or
     * no such placemark. It shares the fragment's monitor with putUserImage, so a lookup cannot
     * interleave with another call's add.
     */
    protected synchronized  PlacemarkMapObject findUserImage() {
        if (mMapView == null || mMapView.getMap() == null) return null;

        MapObject userimage = null;
        for (MapObject object : mMapView.getMap().getMapObjects().getChildren()) {
            if (((MapObjectId)object.getUserData()).isSelf()) {
                userimage = object;
                break;
            }
        }
        return (PlacemarkMapObject)userimage;
    }

    protected int getUserImageResource() {
        // The compass variant is used only in COMPASS mode, so setMode must refresh the icon
        // whenever the mode changes.
        return ( mMode == Mode.COMPASS ? R.drawable.me_compass : R.drawable.me);
    }

    /**
     * Builds a new descriptor from the current mode's resource on each call and sets it on the
     * given placemark.
     */
    protected void setUserImageIcon(PlacemarkMapObject userimage) {
        int resource = getUserImageResource();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageDescriptor descriptor = ImageDescriptorFactory.createFromResource(resource, getActivity());
        userimage.setIcon(descriptor);
    }

    /**
     * Creates the user placemark once, with the self id and a z-index of 10000, so it draws above
     * placemarks left at a lower z-index. Later calls only move it. getVisibleObjects and process
     * never remove it, so it survives feed reloads.
     */
    protected synchronized void putUserImage(Location location) {
        AppLog.d(TAG, "putuserimage begin");
        PlacemarkMapObject userimage = findUserImage();
        if (userimage == null) {
            PlacemarkMapObject place = mMapView.getMap().getMapObjects().addPlacemark(location.getPos());
            place.setUserData(MapObjectId.self());
            setUserImageIcon(place);
            place.setZIndex(10000);
        } else {
            userimage.setGeometry(location.getPos());
        }
        AppLog.d(TAG, "putuserimage end");
    }

    @Override
    public void onLocationChanged(Location location) {
        putUserImage(location);
        mTooltipPostView.setUserLocation(location);
        mTooltipQuestView.setUserLocation(location);
    }

    @Override
    public void onStatusChanged(boolean b) {
    }

    /**
     * Centres on a point at the given zoom right away if the view exists. Otherwise it queues the
     * action in mDeferredCommand, replacing any action queued before, so only the last queued
     * action runs on resume.
     */
    public void showPoint(final GeoPoint geo, final double zoom) {
        Runnable action = new Runnable() {
            public void run() {
                Location l = new Location();
                l.setPos(geo);
                centerMap(l, zoom);
            }
        };

        if (getView() == null) {
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));
    }

    /**
     * Uses the same deferral as showPoint. The action centres at the default zoom, opens the post
     * tooltip, reloads LOADER_ITEM for the id and selects the item, highlighting its pin if the
     * pin is on the map.
     */
    public void showItem(final int itemId, final GeoPoint geo) {
        Runnable action = new Runnable() {
            public void run() {
                Location l = new Location();
                l.setPos(geo);
                centerMap(l);
                mTooltipPostView.open();
                Bundle params = new Bundle();
                params.putInt("id", itemId);
                getLoaderManager().restartLoader(LOADER_ITEM, params, WalkFragment.this);
                mTooltipPostView.setUserLocation(getLocationManager().getLastLocation());
                setItemSelected(itemId);
            }
        };
        if (getView() == null) {
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));

    }

    /**
     * geo may be null, as it is from placemark taps, and then the camera is not moved. The other
     * two tooltips are closed before the quest tooltip opens, so only the quest tooltip is shown.
     */
    public void showQuest(final int questId, final GeoPoint geo) {
        Runnable action = new Runnable() {
            public void run() {
                if (geo != null) {
                    Location l = new Location();
                    l.setPos(geo);
                    centerMap(l);
                }
                mTooltipPostView.close();
                mTooltipFinishView.close();
                mTooltipQuestView.open();
                Bundle params = new Bundle();
                params.putInt("id", questId);
                getLoaderManager().restartLoader(LOADER_QUEST, params, WalkFragment.this);
                mTooltipQuestView.setUserLocation(getLocationManager().getLastLocation());
                setQuestSelected(questId);
            }
        };
        if (getView() == null) {
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));
    }

    /**
     * Stores the active id even when no placemark for it exists yet, so that a later addObject
     * whose id equals it highlights the new placemark.
     */
    private void setItemSelected(int itemId) {
        unsetActivePin();
        mActiveObjectId = MapObjectId.item(itemId);
        mSelectedItemId = itemId;
        mSelectedQuestId = null;
        AppLog.d(TAG, "finding active pin");

        MapObject object = findMapObjectItem(itemId);
        if (object != null) {
            AppLog.d(TAG, "setting active pin");
            setActivePin(object);
        }
    }

    /**
     * Mirrors setItemSelected for quests: it sets the quest selection, clears the item one and
     * highlights the quest's pin only if it is already on the map.
     */
    private void setQuestSelected(int questId) {
        mSelectedQuestId = questId;
        mSelectedItemId = null;
        unsetActivePin();
        mActiveObjectId = MapObjectId.quest(questId);
        AppLog.d(TAG, "finding active pin");

        MapObject object = findMapObjectQuest(questId);
        if (object != null) {
            AppLog.d(TAG, "setting active pin");
            setActivePin(object);
        }
    }
}
