// Stand-in for the native side of ru.yandex.maps.mapkit.internals.CameraModelBinding: reads the map's camera.
package shadows.mapkit;

import android.graphics.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.CameraModel;
import ru.yandex.maps.mapkit.CameraPosition;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.CameraModelBinding;

@Implements(value = CameraModelBinding.class, isInAndroidSdk = false)
public class ShadowCameraModelBinding {
    @RealObject private CameraModelBinding real;

    private Engine.MapState map() {
        return Engine.get(Engine.ptrOf(real), Engine.MapState.class);
    }

    @Implementation
    protected CameraPosition getPosition() {
        Engine.MapState m = map();
        return new CameraPosition(new GeoPoint(m.lat, m.lon), m.azimuth, m.tilt, m.zoom);
    }

    @Implementation
    protected CameraModel.VisibleRegion getVisibleRegion() {
        Engine.MapState m = map();
        int[] s = m.size();
        return new CameraModel.VisibleRegion(m.screenToWorld(0, 0), m.screenToWorld(s[0], 0),
                m.screenToWorld(0, s[1]), m.screenToWorld(s[0], s[1]));
    }

    @Implementation
    protected float getMinZoomLevel() {
        return Engine.MIN_ZOOM;
    }

    @Implementation
    protected float getMaxZoomLevel() {
        return Engine.MAX_ZOOM;
    }

    @Implementation
    protected GeoPoint screenToWorldNative(int x, int y) {
        return map().screenToWorld(x, y);
    }

    @Implementation
    protected Point worldToScreenNative(double latitude, double longitude) {
        return map().worldToScreen(latitude, longitude);
    }
}
