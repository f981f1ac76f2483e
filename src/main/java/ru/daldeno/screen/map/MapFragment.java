/*
 * Shows feed items, quests, mini-quest steps, clusters, a walk finish point and the user's own
 * position as placemarks on a map, with tooltips that open for the selected one. Camera moves call
 * updateVisibleObjectsFeed, which waits 300 ms, asks the data service to load the feed for the
 * visible radius and restarts the map cursor loader. onLoadFinished hands that cursor to
 * MapObjectsProcessor, which adds new placemarks and removes ones that are out of view or gone
 * from the feed. The selected quest or item id, the active pin id and the center-button mode are
 * shared by the tap handlers, loaders and saved state. Calls to showPoint, showItem or showQuest
 * made before the view exists are stored and run in onResume.
 */
package ru.daldeno.screen.map;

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

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.fragments.MapObjectId;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.main.TooltipFinishView;
import ru.daldeno.screen.main.TooltipPostView;
import ru.daldeno.screen.main.TooltipQuestView;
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
 * As the fragment's own LocationListener it gets continuous updates between onResume and onPause,
 * which move the self placemark and update the tooltips.
 */
public class MapFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        LocationListener {
    private static final String TAG = "MapFragment";

    /**
     * The map-items loader runs on the activity's loader manager, while the quest and item loaders
     * run on the fragment's own manager.
     */
    private static final int LOADER_MAP_ITEMS = 0;
    private static final int LOADER_QUEST = 1;
    private static final int LOADER_ITEM = 2;
    private OrientationProvider mOrientationProvider;

    /**
     * The pressed pin is tracked by its id, not by the MapObject, because each reload removes and
     * re-adds placemarks; addObject compares new ids to this one to draw the pressed icon again.
     */
    private MapObjectId mActiveObjectId;

    private TooltipPostView mTooltipPostView;
    private TooltipQuestView mTooltipQuestView;
    private TooltipFinishView mTooltipFinishView;

    /**
     * Saved in onSaveInstanceState. Every selection path clears one of these when it sets the
     * other.
     */
    private Integer mSelectedQuestId;
    private Integer mSelectedItemId;
    /**
     * Finish id whose tooltip was last opened automatically, so a later reload with the same
     * completed walk does not open it or move the camera again.
     */
    private Integer mShownFinishId;

    private MapView mMapView;

    private ImageDescriptor mClusterPinImage;
    private ImageDescriptor mPinImage;
    private ImageDescriptor mFavoritePinImage;

    private ImageDescriptor mQuestImage;
    private ImageDescriptor mMiniQuestImage;
    private ImageDescriptor mMiniQuestImage2;
    private ImageDescriptor mMiniQuestImage3;

    private ImageDescriptor mFinishImage;

    private ImageDescriptor mActivePinImage;
    private ImageDescriptor mActiveFavoritePinImage;
    private ImageDescriptor mActiveQuestImage;
    private ImageDescriptor mActiveMiniQuestImage;

    /**
     * Cluster icons cached by item count, so each count's bitmap is drawn only once.
     */
    java.util.Map<Integer, ImageDescriptor> mClusterImages = new HashMap<Integer, ImageDescriptor>();

    private SmoothProgressBar mSmoothProgress;
    /**
     * True from a finished load until mStopProgressBar runs; while true, a new load does not
     * restart the bar, because it is still running.
     */
    private Boolean mIsStopping = false;

    private View mCenterButton;

    /**
     * At most one pending command; a later show call before the view exists replaces an earlier
     * one.
     */
    Runnable mDeferredCommand;

    /**
     * Center-button state, changed only through setMode.
     */
    Mode mMode;

    private enum Mode {
        FINDME,     //not centered on user, north up
        CENTERED,   //centered on user
        COMPASS,    //centered user, follows orientation
    }

    /**
     * Posted with a delay by onFinished and cancelled by onLoading, so loads that follow within
     * that delay keep one bar running.
     */
    private Runnable mStopProgressBar = new Runnable() {
        @Override
        public void run() {
            mSmoothProgress.progressiveStop();
            mIsStopping = false;
        }
    };

    private ProgressBroadcastReceiver mMapLoadReceiver = new ProgressBroadcastReceiver() {
        @Override
        public void onLoading(Uri uri) {
            mHandler.removeCallbacks(mStopProgressBar);
            if (!mIsStopping) {
                mSmoothProgress.progressiveStart();
            }
        }

        @Override
        public void onFinished(Uri uri) {
            // One second delay before stopping, so a quick run of loads shows one continuous bar.
            mHandler.postDelayed(mStopProgressBar, 1000);
            mIsStopping = true;
        }
    };


    /**
     * Returns a new bitmap with the text drawn in its center. The baseline is placed at half the
     * height minus half of (descent + ascent); ascent is negative, so for height 40, ascent -12
     * and descent 4 the baseline is 40/2 - (-8/2) = 24, which centers the glyphs vertically.
     */
    public Bitmap drawText(Bitmap image, String text, int xPos, int size) {
        TextPaint paint = new TextPaint( Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG );
        paint.setStyle( Paint.Style.FILL );
        paint.setColor(getResources().getColor(R.color.colorIdleToolbar));
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(FontUtils.getFont(getActivity(), 1));

        // Canvas needs a mutable bitmap, and a decoded resource may be immutable, so the text goes
        // on a mutable copy.
        Bitmap copy = image.copy(image.getConfig(), true);
        Canvas canvas = new Canvas(copy);

        xPos = (canvas.getWidth() / 2);
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, paint);
        return copy;
    }

    /**
     * Returns the cached cluster icon for this count or builds it. The text size is 16 dp in
     * pixels, so 32 px at density 2. Counts above 99 show "99+"; a count of 0 or less gives the
     * plain cluster icon with no text.
     */
    private ImageDescriptor getClusterImage(int count) {
        ImageDescriptor result;
        if (mClusterImages.containsKey(count)) {
            result = mClusterImages.get(count);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_map_cluster);
            float scale = getResources().getDisplayMetrics().density;
            int fontsize = (int)(16 * scale);
            String text = count > 99 ? "99+" : Integer.toString(count);
            if (count > 0) {
                bitmap = drawText(bitmap, text, bitmap.getWidth(), fontsize);
            }
            result = ImageDescriptorFactory.createFromBitmap(bitmap);
            mClusterImages.put(count, result);
        }
        return result;
    }

    /**
     * Sets the button's click action and background for the new mode: FINDME centers on the user,
     * CENTERED switches to COMPASS, and COMPASS goes back to CENTERED with the map turned north.
     */
    private void setMode(Mode mode) {
        Mode old = mMode;
        mMode = mode;
        View center = mCenterButton;
        if (mMode == Mode.FINDME) {
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMapCenter();
                }
            });
            center.setBackgroundResource(R.drawable.selector_button_find_me);
            // Leaving COMPASS straight for FINDME turns the map back to north, since the compass
            // no longer drives rotation.
            if (old == Mode.COMPASS) {
                Point point = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                mMapView.getMap().getCameraUpdater().rotationTo(point, 0, true);
            }
        } else if (mMode == Mode.CENTERED) {
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(Mode.COMPASS);
                }
            });

            center.setBackgroundResource(R.drawable.selector_button_compass);
        } else if (mMode == Mode.COMPASS) {
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(Mode.CENTERED);
                    Point point = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                    mMapView.getMap().getCameraUpdater().rotationTo(point, 0, true);
                }
            });
            center.setBackgroundResource(R.drawable.selector_button_compass);
        }
        // The self icon depends on the mode, so it is redrawn on every mode change.
        PlacemarkMapObject userimage = findUserImage();
        if (userimage != null) {
            setUserImageIcon(userimage);
        }
    }

    /**
     * Needs the host activity to be a BaseActivity; any other host fails the cast.
     */
    private LocationManager getLocationManager() {
        return ((BaseActivity)getActivity()).getLocationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (MapView) rootView.findViewById(R.id.mapView);

        mMapView.getMap().setNightMode(NightMode.OFF);
        mPinImage = ImageDescriptorFactory.createFromResource(R.drawable.icon_map_flag_green_normal,
                getActivity());

        mActivePinImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_green_pressed, getActivity());

        mFavoritePinImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_green_normal, getActivity());

        mActiveFavoritePinImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_green_pressed, getActivity());

        mQuestImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_orange_normal,  getActivity());
        mActiveQuestImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_orange_pressed,  getActivity());

        mMiniQuestImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_pink_normal,  getActivity());
        mActiveMiniQuestImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_flag_pink_pressed,  getActivity());
        mMiniQuestImage2 = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_walk_2, getActivity());
        mMiniQuestImage3 = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_walk_3, getActivity());


        mClusterPinImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_cluster, getActivity());

        mFinishImage = ImageDescriptorFactory.createFromResource(
                R.drawable.icon_map_walk_finish, getActivity());

        AppLog.d(TAG, "onCreateView, mMapView is" + mMapView);
        mSmoothProgress =
                (SmoothProgressBar) rootView.findViewById(R.id.smoothProgressBar);
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);

        // A tap on empty map closes all tooltips, clears both selections and the pressed pin;
        // returning true consumes the tap.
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

        // dragging the map closes the tooltips
        mMapView.setOnTouchInterceptListener(new MapView.OnTouchInterceptListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                AppLog.d(TAG, "onTouch detected");
                // Only a drag closes tooltips; a plain touch-down or release does not, so
                // placemark taps still reach their own listeners.
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    mTooltipQuestView.close();
                    mTooltipPostView.close();
                    mTooltipFinishView.close();
                    mSelectedQuestId = null;
                    mSelectedItemId = null;
                }
            }
        });

        // Each camera change asks for a reload and checks whether the camera still sits on the
        // user. The 0.0001 degree test is about 11 m of latitude. Only FINDME moves to CENTERED
        // here, so COMPASS is kept while the camera stays on the user, and any camera away from
        // the user forces FINDME.
        mMapView.getMap().setMapViewListener(new MapViewListener() {
            @Override
            public void onCameraViewChanged() {
                updateVisibleObjectsFeed();
                CameraPosition camPosition = mMapView.getMap().getCameraModel().getPosition();
                GeoPoint camGeo = camPosition.getPosition();
                AppLog.d(TAG, "onCameraViewChanged " + camPosition.getZoom());
                Location userLocation = getLocationManager().getLastLocation();
                if (userLocation != null &&
                        Math.abs(userLocation.getPos().getLatitude() - camGeo.getLatitude()) < 0.0001 &&
                        Math.abs(userLocation.getPos().getLongitude() - camGeo.getLongitude()) < 0.0001) {
                    //centered on user
                    if (mMode == Mode.FINDME) {
                        setMode(Mode.CENTERED);
                    }
                } else {
                    //not centered on user
                    setMode(Mode.FINDME);
                }
            }
        });

        mTooltipPostView =
                (TooltipPostView) rootView.findViewById(R.id.tooltip);
        mTooltipQuestView =
                (TooltipQuestView) rootView.findViewById(R.id.questtooltip);
        mTooltipFinishView =
                (TooltipFinishView) rootView.findViewById(R.id.finishtooltip);

        // A pending deferred command wins over both the first centering and the saved camera; it
        // runs in onResume instead.
        if (savedInstanceState == null && mDeferredCommand == null) {
            startMapCenter();
        } else if (savedInstanceState != null && mDeferredCommand == null) {
            double lon =
                    savedInstanceState.getDouble("lon");
            double lat =
                    savedInstanceState.getDouble("lat");
            double zoom =
                    savedInstanceState.getDouble("zoom");

            // A saved quest selection wins over a saved item selection; its loader refills the
            // tooltip.
            if (savedInstanceState.containsKey("questId")) {
                mSelectedQuestId = savedInstanceState.getInt("questId");
                mTooltipQuestView.setQuestId(mSelectedQuestId);
                Bundle args = new Bundle();
                args.putInt("id", mSelectedQuestId);
                getLoaderManager().initLoader(LOADER_QUEST, args, this);
            } else if (savedInstanceState.containsKey("itemId")) {
                mSelectedItemId = savedInstanceState.getInt("itemId");
                Bundle args = new Bundle();
                args.putInt("id", mSelectedItemId);
                getLoaderManager().initLoader(LOADER_ITEM, args, this);
            }

            Location location = new Location();
            location.setPos(new GeoPoint(lat, lon));
            centerMap(location, zoom);
        }
        // Tooltips without a restored selection start closed; the finish tooltip is always closed
        // at creation.
        if (mSelectedQuestId == null) {
            mTooltipQuestView.close();
        }
        if (mSelectedItemId == null) {
            mTooltipPostView.close();
        }
        mTooltipFinishView.close();
        updateVisibleObjectsFeed();
        // Must be set before setMode runs below, because setMode sets this button's listener and
        // background.
        mCenterButton = rootView.findViewById(R.id.buttonCenterOnUser);
        mOrientationProvider = new OrientationProvider(getActivity());
        mOrientationProvider.setCallback(new OrientationProvider.Callback() {
            @Override
            public void orientationChange(float[] values) {
                // values[0] is taken as radians and turned into degrees for the rotation, so pi/2
                // rotates the map by 90.
                if (mMode == Mode.COMPASS) {
                    Point point = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                    mMapView.getMap().getCameraUpdater().rotationTo(point,
                            (float)(values[0] / Math.PI * 180), true);
                }
            }
        });
        // Every new view starts in FINDME; a camera change later moves it to CENTERED when the
        // camera is on the user.
        setMode(Mode.FINDME);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("lat",
                mMapView.getMap().getCameraModel().getPosition().getPosition().getLatitude());
        outState.putDouble("lon",
                mMapView.getMap().getCameraModel().getPosition().getPosition().getLongitude());
        outState.putDouble("zoom",
                mMapView.getMap().getCameraModel().getPosition().getZoom());

        if (mSelectedQuestId != null) {
            outState.putInt("questId", mSelectedQuestId);
        }
        if (mSelectedItemId != null) {
            outState.putInt("itemId", mSelectedItemId);
        }
    }

    /**
     * Runs the stored command once, then clears it so a later resume does not repeat it.
     */
    private void performDeferredCommand() {
        if (mDeferredCommand != null) {
            mDeferredCommand.run();
            mDeferredCommand = null;
        }
    }

    /**
     * The radius sent with the request is the distance from the center to the top-left corner,
     * half the diagonal, so the circle covers the whole visible rectangle. The map loader restarts
     * to re-query the local provider. Nothing happens once the fragment is detached and
     * getActivity is null.
     */
    Runnable mUpdateVisibleObjectsFeedRunnable = new Runnable() {
        @Override
        public void run() {
            Map map = mMapView.getMap();
            Context context = getActivity();
            if (map != null && context != null) {
                GeoPoint center = map.getCameraModel().getPosition().getPosition();
                GeoPoint topLeft = map.getCameraModel().getVisibleRegion().getTopLeft();
                double range = GeoUtils.distanceGrad(center, topLeft);
                DataServiceHelper.startLoadUri(context, UriUtils.itemfeed()
                        .lat(center.getLatitude()).lon(center.getLongitude()).
                                range(range).build());
                getActivity().getSupportLoaderManager().restartLoader(
                        LOADER_MAP_ITEMS, new Bundle(), MapFragment.this);
            }
        }
    };

    /**
     * Debounces: each call cancels the pending run and posts it again, so a burst of camera events
     * gives one request 300 ms after the last.
     */
    public void updateVisibleObjectsFeed() {
        mHandler.removeCallbacks(mUpdateVisibleObjectsFeedRunnable);
        mHandler.postDelayed(mUpdateVisibleObjectsFeedRunnable, 300);
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment; posted runnables run
     * there.
     */
    Handler mHandler = new Handler();
    @Override
    public void onResume() {
        super.onResume();
        // The receiver reacts only to the item feed URI. askProgress right after registering makes
        // the current load state arrive without waiting for the next change.
        mMapLoadReceiver.setUri(UriUtils.itemfeed().build());
        IntentFilter mIntentFilter = new IntentFilter("ru.daldeno.actions.get_state");
        getActivity().registerReceiver(mMapLoadReceiver, mIntentFilter);
        DataServiceHelper.askProgress(getActivity(), UriUtils.itemfeed().build());

        // initLoader keeps an existing loader and its last cursor instead of querying again.
        getActivity().getSupportLoaderManager().initLoader(LOADER_MAP_ITEMS, new Bundle(), this);
        // Paired with the unsubscribe in onPause, so updates arrive only while resumed.
        getLocationManager().subscribeForLocationUpdates(Location.AccuracyClass.FINE,
                0, 0, this);
        mOrientationProvider.onResume();
        // Runs only after the view and loaders are ready, which is why show calls made earlier
        // were stored.
        performDeferredCommand();
        if (AppUtils.shouldReloadItemFeed()) {
            reloadItemFeed();
        }
        IntentFilter filter = new IntentFilter("ru.daldeno.reload_item_feed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mItemFeedReloadReceiver,
                filter);
    }

    /**
     * Waits for one fine fix, then requests the feed for the current camera center and radius, not
     * for the fix position. The application instance is used as context, which stays valid if the
     * fragment was detached before the fix arrived.
     */
    void reloadItemFeed() {
        getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, new LocationListener() {
            @Override
            public void onStatusChanged(boolean b) {
            }

            @Override
            public void onLocationChanged(Location location) {
                Map map = mMapView.getMap();
                GeoPoint center = map.getCameraModel().getPosition().getPosition();
                GeoPoint topLeft = map.getCameraModel().getVisibleRegion().getTopLeft();
                double range = GeoUtils.distanceGrad(center, topLeft);
                DataServiceHelper.startLoadUri(KrvdApplication.getInstance(),
                        UriUtils.itemfeed().lat(center.getLatitude()).lon(center.getLongitude()).
                                range(range).build());
                AppUtils.markItemFeedAsReloaded();
            }
        });
    }

    /**
     * Undoes each registration from onResume, so receivers and location updates do not outlive the
     * visible fragment.
     */
    @Override
    public void onPause() {
        mOrientationProvider.onPause();
        getActivity().unregisterReceiver(mMapLoadReceiver);
        getLocationManager().unsubscribeFromLocationUpdates(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemFeedReloadReceiver);
        super.onPause();
    }

    /**
     * Local broadcast that triggers the same reload as the flag checked in onResume.
     */
    BroadcastReceiver mItemFeedReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadItemFeed();
        }
    };

    /**
     * Builds the cursor for each loader id: the full feed for map placemarks, one quest by source
     * id, or the posts of one item sorted by rating, highest first. Any other id gives null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_MAP_ITEMS) {
            return new CursorLoader(getActivity(), DataProvider.FullItemFeed.CONTENT_URI,
                    new String[]{
                    "source_id",
                    "lat",
                    "lon",
                    "subtype",
                    "item_type",
                    "subscribed",
                    "item_count",
                    "quest_type",
                    "completed",
                    "expires",
            }, null, null, null);
        } else if (id == LOADER_QUEST) {
            int questId = args.getInt("id");
            return new CursorLoader(getActivity(), DataProvider.FullCurrentQuests.CONTENT_URI,
                    DataProvider.FullCurrentQuests.ALL, "source_id = ?",
                    new String[] {Integer.toString(questId) }, null);
        } else if (id == LOADER_ITEM) {
            int itemId = args.getInt("id");
            return new CursorLoader(getActivity(), DataProvider.FullPosts.CONTENT_URI,
                    DataProvider.BaseColumns.ALL, "item_id =?",
                    new String[] {Integer.toString(itemId)}, "rating desc");

        } else {
            return null;
        }
    }

    /**
     * Gives the pressed pin its normal icon again by type; cluster and finish pins have no pressed
     * icon and are left as is. Any exception while doing so is logged, and the active id is
     * cleared either way.
     */
    private void unsetActivePin() {
        AppLog.d(TAG, "unsetActivePin");
        if (mActiveObjectId != null) {
            AppLog.d(TAG, "mActiveObject != null");
            MapObject activeItem = findMapObject(mActiveObjectId);
            if (activeItem != null) {
                try {
                    AppLog.d(TAG, "activeItem != null");
                    MapObjectId objectId = (MapObjectId) activeItem.getUserData();
                    if (objectId.isItem()) {
                        AppLog.d(TAG, "setting icon of item");
                        if (objectId.isFavorite()) {
                            ((PlacemarkMapObject) activeItem).setIcon(mFavoritePinImage);
                        } else {
                            ((PlacemarkMapObject) activeItem).setIcon(mPinImage);
                        }
                    } else if (objectId.isQuestExact()) {
                        AppLog.d(TAG, "setting icon of questitem");
                        ((PlacemarkMapObject) activeItem).setIcon(mQuestImage);
                    } else if (objectId.isMiniQuest()) {
                        AppLog.d(TAG, "setting icon of questitem");
                        ((PlacemarkMapObject) activeItem).setIcon(mMiniQuestImage);
                    }
                } catch (Exception e) {
                    AppLog.d(TAG, "Почините мапкит наконец!");
                    e.printStackTrace();
                }

            }
        }
        AppLog.d(TAG, "almost done unsetActivePin");
        mActiveObjectId = null;
        AppLog.d(TAG, "done unsetActivePin");
    }

    /**
     * Clears the previous pressed pin first, then records this object's id and sets the pressed
     * icon for its type. The object must be a PlacemarkMapObject carrying a MapObjectId.
     */
    private void setActivePin(MapObject object) {
        unsetActivePin();
        mActiveObjectId  =  (MapObjectId) object.getUserData();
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
     * Linear scan over all map objects, comparing user data with equals; returns the first match
     * or null. Relies on every object on the map having non-null user data, as addObject and
     * putUserImage set.
     */
    private MapObject findMapObject(MapObjectId objectId) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject o : map.getMapObjects().getChildren()) {
                if (o.getUserData().equals(objectId)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first placemark whose id reports isItem for this id, or null.
     */
    private MapObject findMapObjectItem(int itemId) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject o : map.getMapObjects().getChildren()) {
                if (((MapObjectId) o.getUserData()).isItem(itemId)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first placemark whose id reports isQuest for this id, or null.
     */
    private MapObject findMapObjectQuest(int questId) {
        Map map = mMapView.getMap();
        if (map != null) {
            for (MapObject o : map.getMapObjects().getChildren()) {
                if (((MapObjectId)o.getUserData()).isQuest(questId)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * One instance per map load; process fills the camera fields first, and isVisible and
     * getVisibleObjects depend on them.
     */
    class MapObjectsProcessor {
        GeoPoint camPosition;
        GeoPoint bottomLeft;
        double visibleRange;

        /**
         * Visible means the distance in degrees from the camera center is below visibleRange, a
         * circle reaching the bottom-left corner rather than the exact screen rectangle.
         */
        boolean isVisible(GeoPoint geo) {
            boolean result  = GeoUtils.distanceGrad(geo, camPosition) < visibleRange;
            AppLog.d(TAG, "visible " + geo.toString() + " " + camPosition + " " +
                    visibleRange + " " + result);
            return result;
        }

        /**
         * Splits the current placemarks: visible ones and the self marker go into the returned
         * map, all others are removed from the map at once. A placemark's bounds are its single
         * point, so the north-east corner is that point.
         */
        java.util.Map<MapObjectId, MapObject> getVisibleObjects() {
            java.util.Map<MapObjectId, MapObject> objects = new HashMap<MapObjectId, MapObject>();
            for (final MapObject object :
                    mMapView.getMap().getMapObjects().getChildren()) {
                if (isVisible(object.getBounds().getNorthEast()) ||
                        ((MapObjectId)object.getUserData()).isSelf()) {
                    AppLog.d(TAG, "onLoadFinished saving object");
                    objects.put((MapObjectId) object.getUserData(), object);
                } else {
                    AppLog.d(TAG, "onLoadFinished deleting object");
                    mMapView.getMap().getMapObjects().remove(object);
                }

            }
            return objects;
        }

        /**
         * Creates a placemark for one feed row, gives it a tap listener by type and sets its first
         * icon. Clusters get no tap listener, and of the mini-quest steps only index 0 opens the
         * quest.
         */
        void addObject(final MapObjectId objectId, final GeoPoint geo) {
            AppLog.d(TAG, "adding new object to map");

            final PlacemarkMapObject place = mMapView.getMap().getMapObjects().addPlacemark(geo);
            place.setUserData(objectId);
            if (objectId.isItem()) {
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        AppLog.d(TAG,
                                "tapped item with id =" + objectId.getId());
                        mTooltipFinishView.close();
                        mTooltipQuestView.close();
                        mSelectedQuestId = null;
                        // Selecting an item clears the quest selection, opens the post tooltip and
                        // reloads its details.
                        mSelectedItemId = objectId.getId();

                        mTooltipPostView.open();
                        Bundle args = new Bundle();
                        args.putInt("id", objectId.getId());
                        getLoaderManager().restartLoader(LOADER_ITEM, args,
                                MapFragment.this);
                        mTooltipPostView.setUserLocation(getLocationManager().getLastLocation());
                        // Moving the camera triggers a feed reload; the pin keeps its pressed look
                        // because mActiveObjectId matches when it is re-added.
                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            } else if (objectId.isQuestExact()) {
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        mTooltipFinishView.close();
                        mTooltipPostView.close();

                        // Passing null as the point keeps the current zoom; the camera is moved to
                        // the pin just below instead.
                        showQuest(objectId.getId(), null);
                        mTooltipQuestView.setUserLocation(getLocationManager().getLastLocation());

                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            } else if (objectId.isMiniQuest() && objectId.getIndex() == 0) {
                place  .setTapListener(new MapObjectTapListener() {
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
                place.setTapListener(new MapObjectTapListener() {
                    @Override
                    public void onTap(MapObject object) {
                        mTooltipQuestView.close();
                        mTooltipPostView.close();

                        // A finish pin tap only marks and centers the pin; the finish tooltip
                        // opens from process, not from a tap.
                        mMapView.getMap().getCameraUpdater().moveTo(geo, true);
                        setActivePin(object);
                        mActiveObjectId = objectId;
                    }
                });
            }

            if (objectId.isItem()) {
                AppLog.d(TAG, "item " + objectId);
                // Restores the pressed icon when this placemark replaces the one that was active
                // before the reload.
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
                AppLog.d(TAG, "quest " + objectId);
                if (mActiveObjectId != null && mActiveObjectId.equals(objectId)) {
                    setActivePin(place);
                } else {
                    place.setIcon(mQuestImage);
                }
            } else if (objectId.isMiniQuest()) {
                AppLog.d(TAG, "miniquest " + objectId);
                if (mActiveObjectId != null && mActiveObjectId.equals(objectId)) {
                    setActivePin(place);
                } else {
                    // Step icons by position: index 0 uses the pink flag, 1 the second walk icon,
                    // and 2 or more the third; process keeps at most three steps.
                    if (objectId.getIndex() == 0) {
                        place.setIcon(mMiniQuestImage);
                    } else if(objectId.getIndex() == 1) {
                        place.setIcon(mMiniQuestImage2);
                    } else {
                        place.setIcon(mMiniQuestImage3);
                    }
                }
            } else if (objectId.isCluster()) {
                AppLog.d(TAG, "cluster " + objectId);
                place.setIcon(getClusterImage(objectId.getItemCount()));
            } else if (objectId.isFinish()) {
                AppLog.d(TAG, "finish " + objectId);
                place.setIcon(mFinishImage);
            }
        }

        /**
         * Rebuilds placemarks from the feed cursor. The cursor is rewound to before its first row,
         * since the loader can deliver the same cursor again. Rows already on the map are left
         * alone, new visible rows are added, and entries left in possibleObjects afterwards are
         * removed.
         */
        void process(Cursor data) {

            camPosition = mMapView.getMap().getCameraModel().getPosition().getPosition();
            bottomLeft = mMapView.getMap().getCameraModel().getVisibleRegion().getBottomLeft();
            visibleRange = GeoUtils.distanceGrad(camPosition, bottomLeft);
            java.util.Map<MapObjectId, MapObject> possibleObjects = getVisibleObjects();
            AppLog.d(TAG, "onLoadFinished total object count = " + possibleObjects.size());
            data.moveToPosition(-1);
            int miniquestCount = 0;

            GeoPoint finishGeo = null;
            int finishId = 0;
            boolean is_walk_completed = false;
            while (data.moveToNext()) {
                int id = data.getInt(data.getColumnIndex("source_id"));
                int type = data.getInt(data.getColumnIndex("item_type"));
                int subtype = data.getInt(data.getColumnIndex("subtype"));
                int questtype = data.getInt(data.getColumnIndex("quest_type"));
                String additional = null;
                // Only subtype 2 rows carry the expires value; it is read before a mini quest is
                // remapped to 3, so mini quests keep it.
                if (subtype == 2) {
                    additional = data.getString(data.getColumnIndex("expires"));
                }
                if (subtype == 2 &&
                        questtype == Quest.Type.QUEST_TYPE_MINI.getValue()) {
                    subtype = 3;
                }
                // only the first three mini quest points are shown
                if (subtype == 3) {
                    // Example: rows of mini-quest steps get counts 1, 2, 3 and indexes 0, 1, 2;
                    // the fourth and later rows are skipped, though the count keeps rising.
                    miniquestCount++;
                    if (miniquestCount > 3) {
                        continue;
                    }
                }

                GeoPoint geo = new GeoPoint(
                        data.getDouble(data.getColumnIndex("lat")),
                        data.getDouble(data.getColumnIndex("lon")));
                boolean fav =
                        data.getInt(data.getColumnIndex("subscribed")) == 1;
                int item_count = 0;
                // A cluster row's subtype is replaced by the cluster type, and its item_count
                // drives the icon number.
                if (type == DataProvider.Items.TYPE_CLUSTER) {
                    subtype = MapObjectId.TYPE_CLUSTER;
                }
                if (type == DataProvider.Items.TYPE_CLUSTER) {
                    item_count =
                            data.getInt(data.getColumnIndex("item_count"));
                }
                AppLog.d(TAG, String.format("Adding item %d %d %d count %d", id, type, subtype, item_count));
                MapObjectId objectId = new MapObjectId(id, subtype, fav, item_count, additional);
                if (subtype == 3) {
                    objectId.setIndex(miniquestCount - 1);
                }
                AppLog.d(TAG, "objectId type " + objectId.getType());

                // Only visible rows not already on the map are added, so existing placemarks keep
                // their icon and listener.
                if (isVisible(geo) && !possibleObjects.containsKey(objectId)) {
                    AppLog.d(TAG, "objectId type " + objectId.getType() + " visible");
                    addObject(objectId, geo);
                }
                // Whatever remains in possibleObjects after the loop is on the map but absent from
                // this feed.
                possibleObjects.remove(objectId);
                // If several finish rows come, the last one wins; a null completed value keeps the
                // flag from an earlier finish row.
                if (objectId.isFinish()) {
                    finishGeo = geo;
                    finishId = objectId.getId();
                    int index = data.getColumnIndex("completed");
                    if (!data.isNull(index)) {
                        if (data.getInt(index) == 1) {
                            is_walk_completed = true;
                        } else {
                            is_walk_completed = false;
                        }

                    }
                }
            }

            // A completed walk opens the finish tooltip in place of the others and moves the
            // camera to the finish point, once per finish, so later reloads let the user pan away.
            if (finishGeo != null && is_walk_completed && !Integer.valueOf(finishId).equals(mShownFinishId)) {
                mShownFinishId = finishId;
                mTooltipFinishView.open(finishId);
                mTooltipQuestView.close();
                mTooltipPostView.close();
                mMapView.getMap().getCameraUpdater().moveTo(finishGeo, true);
            }

            AppLog.d(TAG, "cursor count = " + data.getCount());
            AppLog.d(TAG, "possible objects to remove :" + possibleObjects.size());
            // The self marker is never in the feed, so it is always left over here and has to be
            // skipped explicitly.
            for (MapObject object : possibleObjects.values()) {
                if (!((MapObjectId)object.getUserData()).isSelf()) {
                    mMapView.getMap().getMapObjects().remove(object);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        AppLog.d(TAG, "onLoadFinished");
        // A NullPointerException during processing is printed and the rest of that load is
        // dropped.
        if (loader.getId() == LOADER_MAP_ITEMS) {
            try {
                new MapObjectsProcessor().process(data);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (loader.getId() == LOADER_QUEST) {
            // An empty result or a quest marked done closes the quest and finish tooltips and
            // drops the quest selection.
            if (!data.moveToFirst()) {
                mTooltipFinishView.close();
                mTooltipQuestView.close();
                mSelectedQuestId = null;
            } else {
                boolean done = data.getInt(data.getColumnIndex("done")) == 1;
                if (done) {
                    mTooltipFinishView.close();
                    mTooltipQuestView.close();
                    mSelectedQuestId = null;
                } else {
                    AppLog.d(TAG, "QuestTooltipView onLoaderFinished");
                    ContentValues values = new ContentValues();
                    // The whole first row is copied into ContentValues, so the tooltip reads
                    // columns by name.
                    DatabaseUtils.cursorRowToContentValues(data, values);
                    mTooltipQuestView.setData(values);
                }
            }
        } else if (loader.getId() == LOADER_ITEM) {
            // Rows are sorted by rating, highest first, so the first row is the top-rated post; no
            // rows closes the tooltip and drops the item selection.
            if (!data.moveToFirst()) {
                mTooltipPostView.close();
                mSelectedItemId = null;
            } else {
                AppLog.d(TAG, "TooltipView onLoaderFinished");
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(data, values);
                mTooltipPostView.setData(values);
            }
        }
    }

    /**
     * Clears tooltip data when its cursor goes away; the map placemarks are left in place.
     */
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
     * Closes one tooltip per press, checking finish, then post, then quest; returns false when
     * none was open, so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        if (mTooltipFinishView.getVisibility() == View.VISIBLE) {
            mTooltipFinishView.close();
            handled = true;
        } else if (mTooltipPostView.getVisibility() == View.VISIBLE) {
            unsetActivePin();
            mSelectedItemId = null;
            mTooltipPostView.close();
            handled = true;
        } else if (mTooltipQuestView.getVisibility() == View.VISIBLE) {
            unsetActivePin();
            mTooltipQuestView.close();
            mSelectedQuestId = null;
            handled = true;
        }
        return handled;
    }

    protected void centerMap(Location location) {
        // Default zoom for centering on a place or the user.
        centerMap(location, 16);
    }

    /**
     * Puts the point into the camera model, then animates the camera to it with the given zoom;
     * does nothing before the map exists.
     */
    protected void centerMap(Location location, double zoom) {
        AppLog.d(TAG, "mapcenter: Setting user coordinates first time");
        Map map = mMapView.getMap();
        if (map != null) {
            map.getCameraModel().getPosition().setPosition(location.getPos());
            CameraPosition camPos =
                    new CameraPosition(location.getPos(), 0, 0, (float) zoom);
            map.getCameraUpdater().animationTo(camPos, true);
        }
    }

    /**
     * Centers on the last known location right away, or else waits for a single fine fix; either
     * way the self marker is placed or moved.
     */
    protected void startMapCenter() {
        Location loc = getLocationManager().getLastLocation();
        if (loc != null) {
            centerMap(loc);
            putUserImage(loc);
        } else {

            AppLog.d(TAG, "mapcenter : registering event");

            getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, new LocationListener() {
                @Override
                public void onStatusChanged(boolean available) {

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
     * Synchronized with putUserImage on the fragment, so the lookup and creation of the self
     * marker are not interleaved and no second one is added. Returns null before the view exists.
     */
    protected synchronized PlacemarkMapObject findUserImage() {
        if (mMapView == null || mMapView.getMap() == null) {
            return null;
        }

        PlacemarkMapObject userimage = null;
        for (MapObject object : mMapView.getMap().getMapObjects().getChildren()) {
            if (((MapObjectId)object.getUserData()).isSelf()) {
                userimage = (PlacemarkMapObject) object;
                break;
            }
        }
        return userimage;
    }

    /**
     * COMPASS gets its own self icon; FINDME and CENTERED share the other.
     */
    protected int getUserImageResource() {
        return mMode == Mode.COMPASS ? R.drawable.me_compass : R.drawable.me;
    }

    protected void setUserImageIcon(PlacemarkMapObject userimage) {
        int resid = getUserImageResource();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageDescriptor icon = ImageDescriptorFactory.createFromResource(resid, getActivity());

        userimage.setIcon(icon);
    }

    /**
     * The self marker is created once with a z-index of 10000 so it draws above the pins; later
     * calls only move it.
     */
    protected synchronized void putUserImage(Location geo) {
        AppLog.d(TAG, "putuserimage begin");
        PlacemarkMapObject userimage = findUserImage();
        if (userimage == null) {
            PlacemarkMapObject place = mMapView.getMap().getMapObjects().addPlacemark(geo.getPos());
            place.setUserData(MapObjectId.self());
            setUserImageIcon(place);
            place.setZIndex(10000);
        } else {
            userimage.setGeometry(geo.getPos());
        }
        AppLog.d(TAG, "putuserimage end");
    }

    /**
     * Each update moves the self marker and passes the location to both tooltips.
     */
    @Override
    public void onLocationChanged(Location location) {
        putUserImage(location);
        mTooltipPostView.setUserLocation(location);
        mTooltipQuestView.setUserLocation(location);
    }

    @Override
    public void onStatusChanged(boolean available) {

    }

    /**
     * Centers on the point with the given zoom, now or, before the view exists, in onResume.
     */
    public void showPoint(final GeoPoint geo, final double zoom) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Location newLocation = new Location();
                newLocation.setPos(geo);
                centerMap(newLocation, zoom);
            }
        };
        if (getView() == null) {
            // the view is not created yet, the command runs in onResume
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));
    }

    /**
     * Centers on the item at zoom 16, opens its tooltip and marks it selected. If its pin is not
     * on the map yet, the stored active id makes addObject draw it pressed when it appears.
     */
    public void showItem(final int itemId, final GeoPoint geo) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Location newLocation = new Location();
                newLocation.setPos(geo);
                centerMap(newLocation);

                mTooltipPostView.open();
                Bundle args = new Bundle();
                args.putInt("id", itemId);
                getLoaderManager().restartLoader(LOADER_ITEM, args, MapFragment.this);
                mTooltipPostView.setUserLocation(getLocationManager().getLastLocation());
                setItemSelected(itemId);
            }
        };
        if (getView() == null) {
            // the view is not created yet, the command runs in onResume
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));
    }

    /**
     * Opens the quest tooltip and closes the others; a null point leaves the camera where it is,
     * as pin taps do.
     */
    public void showQuest(final int questId, final GeoPoint geo) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (geo != null) {
                    Location newLocation = new Location();
                    newLocation.setPos(geo);
                    centerMap(newLocation);
                }
                mTooltipPostView.close();
                mTooltipFinishView.close();
                mTooltipQuestView.open();
                Bundle args = new Bundle();
                args.putInt("id", questId);
                getLoaderManager().restartLoader(LOADER_QUEST, args,
                        MapFragment.this);
                mTooltipQuestView.setUserLocation(getLocationManager().getLastLocation());
                setQuestSelected(questId);
            }
        };
        if (getView() == null) {
            // the view is not created yet, the command runs in onResume
            mDeferredCommand = action;
        } else {
            action.run();
        }
        AppLog.d(TAG, "deferred = " + (mDeferredCommand != null));
    }

    /**
     * unsetActivePin clears mActiveObjectId, so it has to run before the new id is assigned.
     */
    private void setItemSelected(int itemId) {
        unsetActivePin();
        mActiveObjectId = MapObjectId.item(itemId);
        mSelectedItemId = itemId;
        mSelectedQuestId = null;

        //find the pin of the item and mark it active
        AppLog.d(TAG, "finding active pin");
        MapObject object = findMapObjectItem(itemId);
        if (object != null) {
            AppLog.d(TAG, "setting active pin");
            setActivePin(object);
        }
    }

    /**
     * Same order as setItemSelected: clear the old pin, record the quest id, then press the pin if
     * it is already on the map.
     */
    private void setQuestSelected(int questId) {
        mSelectedQuestId = questId;
        mSelectedItemId = null;
        unsetActivePin();
        mActiveObjectId = MapObjectId.quest(questId);

        //find the pin of the quest and mark it active
        AppLog.d(TAG, "finding active pin");
        MapObject object = findMapObjectQuest(questId);
        if (object != null) {
            AppLog.d(TAG, "setting active pin");
            setActivePin(object);
        }
    }
}
