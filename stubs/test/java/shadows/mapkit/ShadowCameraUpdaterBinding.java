// Stand-in for the native side of ru.yandex.maps.mapkit.internals.CameraUpdaterBinding: moves the map's camera
// (the same state the camera model reads); moves are immediate, animated or not.
package shadows.mapkit;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.CameraPosition;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.CameraUpdaterBinding;

@Implements(value = CameraUpdaterBinding.class, isInAndroidSdk = false)
public class ShadowCameraUpdaterBinding {
    @RealObject private CameraUpdaterBinding real;

    private Engine.MapState map() {
        return Engine.get(Engine.ptrOf(real), Engine.MapState.class);
    }

    @Implementation
    protected void moveToNative(double latitude, double longitude, boolean animated) {
        Engine.MapState m = map();
        m.setCamera(latitude, longitude, m.zoom, m.azimuth, m.tilt);
    }

    @Implementation
    protected void moveToNative2(double latitude, double longitude, float zoom, boolean animated) {
        Engine.MapState m = map();
        m.setCamera(latitude, longitude, zoom, m.azimuth, m.tilt);
    }

    @Implementation
    protected void moveTo(float zoom, boolean animated) {
        Engine.MapState m = map();
        m.setCamera(m.lat, m.lon, zoom, m.azimuth, m.tilt);
    }

    @Implementation
    protected void zoomIn(boolean animated) {
        moveTo(map().zoom + 1, animated);
    }

    @Implementation
    protected void zoomOut(boolean animated) {
        moveTo(map().zoom - 1, animated);
    }

    /** Turns the map about the screen point (x, y): that point keeps showing the same place. */
    @Implementation
    protected void rotationToNative(int x, int y, float azimuth, boolean animated) {
        Engine.MapState m = map();
        GeoPoint focus = m.screenToWorld(x, y);
        m.azimuth = ((azimuth % 360) + 360) % 360;
        GeoPoint drifted = m.screenToWorld(x, y);
        m.setCamera(m.lat + focus.getLatitude() - drifted.getLatitude(),
                m.lon + focus.getLongitude() - drifted.getLongitude(), m.zoom, m.azimuth, m.tilt);
    }

    @Implementation
    protected void animationToNative(ByteBuffer serializedPosition, boolean animated) {
        CameraPosition p = Engine.decode(serializedPosition, CameraPosition.class);
        map().setCamera(p.getPosition().getLatitude(), p.getPosition().getLongitude(), p.getZoom(),
                p.getAzimuth(), p.getTilt());
    }
}
