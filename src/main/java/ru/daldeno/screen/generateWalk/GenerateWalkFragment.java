/*
 * Lets the user pick a walk destination on a map and asks the server to build a walk to it from
 * the user's location. Location fixes arrive through the positioner listener, which centres the
 * camera, stores the point in mPosition and redraws the user's placemark. The map centre is the
 * target, and each camera move refreshes the distance label. The address box fills its drop-down
 * from a server geo search near mPosition. Pressing the generate button starts a mini quest if the
 * centre is close enough, shows a progress dialog, and then polls the active walk through
 * CheckWalk until the server stops reporting "in progress".
 */
package ru.daldeno.screen.generateWalk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.daldeno.KrvdApplication;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.hint.HintMaster;
import ru.daldeno.proto.ActiveWalkResponse;
import ru.daldeno.proto.QuestStartMiniResponse;
import ru.daldeno.proto.SearchGeoResponse;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.view.MapView;
import ru.yandex.maps.mapkit.ImageDescriptorFactory;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.MapObject;
import ru.yandex.maps.mapkit.MapViewListener;
import ru.yandex.maps.mapkit.NightMode;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class GenerateWalkFragment extends Fragment {

    private static final String TAG = "GenerateWalkFragment";

    private MapView mMapView;
    private TextView mTextDistance;
    private TextView mTextGenerateWalk;
    private AutoCompleteTextView mEditSearchAddress;
    private ImageView mImageClose;
    private ImageView mImageSearch;
    private Dialog mProgressDialog;

    /**
     * Last known user location. It stays null until the first fix arrives, and while it is null
     * the distance label is blank and the generate button does nothing.
     */
    private GeoPoint mPosition;
    private GeoPoint mTarget;

    /**
     * Each call runs a single status request. CheckWalk.onOkay calls this again while the server
     * answers "in progress", so polling is a chain of back-to-back tasks rather than a timer.
     */
    private void startWalkCheck() {
        AppLog.d(TAG, "walkwalk startWalkCheck");
        new CheckWalk(getActivity()).execute();
    }

    /**
     * Used both for a cached fix at startup and as the callback of requestSingleUpdate. The camera
     * move is wrapped in a try so that a map failure still lets the position be stored and the
     * icon drawn.
     */
    private LocationListener positioner = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            try {
                mMapView.getMap().getCameraUpdater().moveTo(location.getPos(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setPositionIcon(location);
        }

        @Override
        public void onStatusChanged(boolean b) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generate_walk, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        mMapView.getMap().setNightMode(NightMode.OFF);
        // The map centre is the walk target, so every camera change recomputes the distance
        // between it and the user.
        mMapView.getMap().setMapViewListener(new MapViewListener() {
            @Override
            public void onCameraViewChanged() {
                showDistance();
            }
        });

        mMapView.getMap().setInputListener(new InputListener() {
            @Override
            public boolean onTap(GeoPoint geoPoint) {
                mMapView.getMap().getCameraUpdater().moveTo(geoPoint, true);
                return true;
            }

            @Override
            public boolean onLongTap(GeoPoint geoPoint) {
                return false;
            }
        });

        mTextDistance = (TextView) rootView.findViewById(R.id.textDistance);
        FontUtils.setFont(mTextDistance, 0);

        mTextGenerateWalk = (TextView) rootView.findViewById(R.id.textGenerateWalk);
        FontUtils.setFont(mTextGenerateWalk, 1);
        mTextGenerateWalk.setAllCaps(true);
        mEditSearchAddress = (AutoCompleteTextView) rootView.findViewById(R.id.editSearch);
        FontUtils.setFont(mEditSearchAddress, 2);

        mEditSearchAddress.setPadding(AppUtils.dp2px(16), AppUtils.dp2px(6), AppUtils.dp2px(46), AppUtils.dp2px(6));


        mEditSearchAddress.setAdapter(new AutoCompleteAdapter(getActivity()));
        mEditSearchAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's items are Geo objects, so the chosen entry is cast back. Moving
                // the camera to it makes it the target and triggers showDistance through the
                // camera listener.
                Geo address = (Geo) adapterView.getItemAtPosition(position);
                mEditSearchAddress.setText(address.address);
                mMapView.getMap().getCameraUpdater().moveTo(GeoUtils.toGeoPoint(address), true);
            }
        });

        mImageClose = (ImageView) rootView.findViewById(R.id.imageClose);
        mImageSearch = (ImageView) rootView.findViewById(R.id.imageSearch);

        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mImageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mTextGenerateWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is read from the camera centre at click time, not from a stored
                // field.
                if (mPosition != null) {
                    final GeoPoint target = mMapView.getMap().getCameraModel().getPosition().getPosition();
                    // This uses the same distance the label shows in metres. For example, a centre
                    // 12000 away fails the check and only a warning toast appears, while 9500
                    // passes and the request is sent.
                    if (GeoUtils.distance(mPosition, target) < 10000) {

                        new ApiTask<QuestStartMiniResponse>(v.getContext()) {

                            @Override
                            protected void onOkay(QuestStartMiniResponse questStartMiniResponse) {
                                AppLog.d(TAG, "walkwalk showing dialog");
                                // The dialog is kept in mProgressDialog so CheckWalk can dismiss
                                // it when polling ends. Polling starts only after the start
                                // request itself succeeds.
                                mProgressDialog = DialogsMaster.showWalkProgressDialog(mContext, null);
                                startWalkCheck();
                            }

                            @Override
                            protected QuestStartMiniResponse call() throws IOException {
                                // Runs inside ApiTask's call. Both points are converted to Geo for
                                // the request.
                                return Api.startMiniQuest(GeoUtils.toGeo(mPosition), GeoUtils.toGeo(target));
                            }
                        }.execute();

                    } else {
                        AppUtils.showMessage(R.string.txt_toast_max_distance_warning);
                    }
                }
            }
        });

        /**
         * Покажем показ в первый раз
         */
        SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        // The flag is committed before the hint is shown, so later visits skip the hint however
        // this dialog ends. commit() writes synchronously.
        boolean isWalkHintShown = mPref.getBoolean("IS_WALK_HINT_SHOWN", false);

        if (!isWalkHintShown) {
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putBoolean("IS_WALK_HINT_SHOWN", true);
            mEditor.commit();

            HintMaster.showWalkHint(getActivity(), new HintMaster.HintDialogHandler() {
                @Override
                public void onOkay(Context context) {

                }

                @Override
                public void onCancel(Context context) {

                }
            });
        }


        // The location lookup runs only when the fragment is first created, not when it is
        // restored from saved state. A cached fix is applied at once; otherwise a single fine fix
        // is requested.
        if (savedInstanceState == null) {
            Location location = ((KrvdApplication) getActivity().getApplication()).getLocationManager().getLastLocation();

            if (location != null) {
                positioner.onLocationChanged(location);
            } else {
                requestSingleUpdate();
            }
        }
        return rootView;
    }

    /**
     * The toast tells the user a fix is pending. The result is delivered to positioner.
     */
    private void requestSingleUpdate() {
        Toast.makeText(getActivity(), R.string.txt_toast_determining_location, Toast.LENGTH_LONG).show();
        ((KrvdApplication) getActivity().getApplication()).getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, positioner);
    }

    /**
     * A placemark with user data equal to mPosition is removed, and so is one with no user data or
     * any non-placemark object. A new "me" placemark is then added if none existed or if the
     * matching one was just removed. For example, on the first fix the map is empty, so found is
     * false and one placemark is added. A later fix at the same point removes and re-adds it.
     */
    private void putIcons() {
        if (mPosition != null) {

            boolean found = false;
            boolean deleted = false;
            List<MapObject> objectToDelete = new ArrayList<>();
            for (MapObject mapObject : mMapView.getMap().getMapObjects().getChildren()) {
                if (mapObject instanceof PlacemarkMapObject) {
                    found = true;
                    if (mapObject.getUserData() != null && mapObject.getUserData().equals(mPosition)) {
                        objectToDelete.add(mapObject);
                        deleted = true;
                    } else if (mapObject.getUserData() == null) {
                        objectToDelete.add(mapObject);
                    }
                } else {
                    objectToDelete.add(mapObject);
                }
            }

            // Removal happens in a second loop so the children collection is not modified while it
            // is being iterated.
            for (MapObject mapObject : objectToDelete) {
                mMapView.getMap().getMapObjects().remove(mapObject);
            }

            if (!found || deleted) {
                PlacemarkMapObject placemarkMapObject = mMapView.getMap().getMapObjects().addPlacemark(mPosition);

                placemarkMapObject.setIcon(ImageDescriptorFactory.createFromResource(R.drawable.me, getActivity()));
                // The placemark is tagged with the position so that the next putIcons pass can
                // recognise it.
                placemarkMapObject.setUserData(mPosition);
            }
        }

    }


    private void setPositionIcon(Location location) {
        mPosition = location.getPos();
        putIcons();
    }

    /**
     * "%.0f" rounds to whole units. For example, 1234.6 becomes "1235 " followed by the metres
     * string.
     */
    private void showDistance() {
        if (mPosition != null) {


            mTextDistance.setText(String.format("%.0f " + getResources().getString(R.string.txt_generate_walk_metres), GeoUtils.distance(mMapView.getMap().getCameraModel().getPosition().getPosition(), mPosition)));
        } else {
            mTextDistance.setText("");
        }
    }

    private void setWalkTarget(GeoPoint point) {
        mTarget = point;
        putIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Backs the address drop-down. mResults is replaced wholesale whenever a filter pass publishes
     * a non-empty list.
     */
    public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

        private static final int MAX_RESULTS = 10;
        private final Context mContext;
        private List<Geo> mResults;

        public AutoCompleteAdapter(Context context) {
            mContext = context;
            mResults = new ArrayList<Geo>();
        }

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Geo getItem(int index) {
            return mResults.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }

            Geo geo = getItem(position);

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(geo.address);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        List<Geo> addresses = findAddresses(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = addresses;
                        filterResults.count = addresses.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the UI thread. Only a non-empty result replaces mResults;
                    // otherwise the previous list is kept and the adapter is marked invalid.
                    if (results != null && results.count > 0) {
                        mResults = (List<Geo>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Performs a synchronous search for the typed text around mPosition. It returns the
         * server's results only when status.success is true, and null otherwise or after an
         * IOException.
         */
        private List<Geo> findAddresses(String bookTitle) {
            List<Geo> columns = null;
            try {
                SearchGeoResponse queryResultsFeed = Api.geoSearch(bookTitle, GeoUtils.toGeo(mPosition));

                if (queryResultsFeed.status.success) {
                    columns = queryResultsFeed.results;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return columns;
        }
    }

    /**
     * Handles one poll of the user's active walk, branching on status.message. "in progress"
     * starts another poll. "error" dismisses the dialog and reports that there are no points. Any
     * other message with a walk shows the ready dialog and starts QuestService; without a walk,
     * only the dialog is dismissed.
     */
    private class CheckWalk extends ApiTask<ActiveWalkResponse> {

        public CheckWalk(Context context) {
            super(context);
        }

        @Override
        protected void onOkay(ActiveWalkResponse activeWalkResponse) {
            if (TextUtils.equals(activeWalkResponse.status.message, "in progress")) {
                startWalkCheck();
            } else {
                // mProgressDialog is set in the start task before the first poll, so it already
                // exists when a final answer arrives.
                mProgressDialog.dismiss();
                if (TextUtils.equals(activeWalkResponse.status.message, "error")) {
                    DialogsMaster.showWalkNoPointsDialog(mContext, null);
                } else {
                    if (activeWalkResponse.walk != null) {
                        DialogsMaster.showWalkReadyDialog(mContext, activeWalkResponse.walk, new DialogsMaster.DialogHandler() {
                            @Override
                            public void onOkay(Context context) {
                                // The fragment may have been detached while the dialog was open,
                                // so getActivity() can return null here.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onCancel(Context context) {

                            }
                        });

                        // QuestService starts as soon as the walk is ready, regardless of which
                        // dialog button the user later presses.
                        Intent questService = new Intent(mContext, QuestService.class);
                        mContext.startService(questService);
                    }
                }
            }
        }

        @Override
        protected void onApiFail(ru.daldeno.proto.Status status) {
            // A server-reported failure stops polling, because no new poll is scheduled. The base
            // handling runs first, then the progress dialog is closed.
            super.onApiFail(status);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onFail() {

            // A network or other failure also ends the polling chain, so the dialog is closed here
            // as well.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected ActiveWalkResponse call() throws IOException {
            // The request takes no arguments; the server returns whatever walk is currently active
            // for the user.
            return Api.getActiveWalk();
        }
    }

}
