// Stand-in for the native side of ru.yandex.maps.mapkit.internals.PlacemarkMapObjectBinding: position and icon.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.maps.mapkit.ImageDescriptor;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.PlacemarkMapObjectBinding;

@Implements(value = PlacemarkMapObjectBinding.class, isInAndroidSdk = false)
public class ShadowPlacemarkMapObjectBinding extends ShadowMapObjectBinding {
    @Implementation
    protected void setIcon(ImageDescriptor icon) {
        state().icon = icon;
    }

    @Implementation
    protected ImageDescriptor getIcon() {
        return state().icon;
    }

    @Implementation
    protected void setGeometryNative(double latitude, double longitude) {
        Engine.ObjectState s = state();
        s.lat = latitude;
        s.lon = longitude;
    }

    @Implementation
    protected GeoPoint getGeometry() {
        Engine.ObjectState s = state();
        return new GeoPoint(s.lat, s.lon);
    }
}
