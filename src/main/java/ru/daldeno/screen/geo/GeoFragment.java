/*
 * Shows a map centred on the user's location, marked by a placemark inside a 250 m circle, and
 * lets the user pick a nearby point by panning the map. The fragment starts from the application
 * location manager's last location, or asks it for a single fine update. Each location fix
 * re-centres the camera, redraws the markers and rebinds the label's click handler to that fix. A
 * click checks that the camera centre lies within 250 m of the fix before opening
 * CreatePostActivity with that point.
 */
package ru.daldeno.screen.geo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.yandex.maps.mapkit.CircleMapObject;
import ru.yandex.maps.mapkit.ImageDescriptorFactory;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.MapView;
import ru.yandex.maps.mapkit.NightMode;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class GeoFragment extends Fragment implements LocationListener {

    private TextView mTextThisIs;
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_geo, null);
        mTextThisIs = (TextView) mRootView.findViewById(R.id.textThisIs);
        FontUtils.setFont(mTextThisIs, 1);
        mTextThisIs.setAllCaps(true);
        mMapView = (MapView) mRootView.findViewById(R.id.mapView);
        mMapView.getMap().setNightMode(NightMode.OFF);
        // A tap re-centres the camera on the tapped point, which is how the user chooses the point
        // later read from the camera position; false is returned for both tap kinds.
        mMapView.getMap().setInputListener(new InputListener() {
            @Override
            public boolean onTap(GeoPoint geoPoint) {
                mMapView.getMap().getCameraUpdater().moveTo(geoPoint, true);
                return false;
            }

            @Override
            public boolean onLongTap(GeoPoint geoPoint) {
                return false;
            }
        });
        // A cached fix is applied at once; without one the map stays uncentred and the label does
        // nothing until a single update arrives.
        final Location location = ((KrvdApplication) getActivity().getApplication()).getLocationManager().getLastLocation();
        if (location != null) {
            onLocationChanged(location);
        } else {
            requestSingleUpdate();
        }
        View requestLocation = mRootView.findViewById(R.id.buttonRequestLocation);
        requestLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSingleUpdate();
            }
        });
        return mRootView;
    }

    /**
     * The toast is shown before the request so the user sees that a fix is pending; the same path
     * serves the button, so each click issues another request with this fragment as listener.
     */
    private void requestSingleUpdate() {
        Toast.makeText(getActivity(), R.string.txt_toast_determining_location, Toast.LENGTH_LONG).show();
        ((KrvdApplication) getActivity().getApplication()).getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, GeoFragment.this);
    }

    private void setPositionIcon(Location location) {
        // Every map object is removed first, so each fix leaves exactly one circle and one
        // placemark rather than piling up old markers.
        mMapView.getMap().getMapObjects().removeAll();
        // The 250 m radius matches the threshold in the click check, so the circle shows the area
        // in which a point is accepted.
        CircleMapObject circle = mMapView.getMap().getMapObjects().addCircle(new CircleGeometry(location.getPos(), 250.0F));
        circle.setFillColor(Color.parseColor("#3368efad"));
        circle.setOutlineColor(Color.parseColor("#00e575"));
        PlacemarkMapObject position = mMapView.getMap().getMapObjects().addPlacemark(location.getPos());
        position.setIcon(ImageDescriptorFactory.createFromResource(R.drawable.me, getActivity()));
    }

    @Override
    public void onLocationChanged(final Location location) {
        mMapView.getMap().getCameraUpdater().moveTo(location.getPos(), true);
        setPositionIcon(location);
        final Location me = location;
        // The listener is replaced on every fix and captures that fix, so the distance check
        // always uses the newest location delivered here.
        mTextThisIs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint geoPoint = mMapView.getMap().getCameraModel().getPosition().getPosition();
                // Example: a fix at the camera centre gives a distance of 0, so the post screen
                // opens; panning 300 m away gives 300 > 250, so only the warning toast appears.
                if (GeoUtils.distance(geoPoint, me.getPos()) > 250.0) {
                    Toast.makeText(getActivity(), R.string.txt_toast_distance_from_object_more_250, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                    // The host activity's extras are forwarded and the chosen coordinates are
                    // added as "lat" and "lon".
                    intent.putExtras(getActivity().getIntent().getExtras());
                    intent.putExtra("lat", geoPoint.getLatitude());
                    intent.putExtra("lon", geoPoint.getLongitude());
                    startActivity(intent);
                    // The host is finished so that back from the post screen does not return to
                    // the map.
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onStatusChanged(boolean b) {

    }
}
