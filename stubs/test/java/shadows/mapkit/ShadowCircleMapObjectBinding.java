// Stand-in for the native side of ru.yandex.maps.mapkit.internals.CircleMapObjectBinding: geometry and colours.
package shadows.mapkit;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.CircleMapObjectBinding;

@Implements(value = CircleMapObjectBinding.class, isInAndroidSdk = false)
public class ShadowCircleMapObjectBinding extends ShadowMapObjectBinding {
    @Implementation
    protected CircleGeometry getGeometry() {
        Engine.ObjectState s = state();
        return new CircleGeometry(new GeoPoint(s.lat, s.lon), s.radius);
    }

    @Implementation
    protected void setGeometryNative(ByteBuffer data) {
        CircleGeometry g = Engine.decode(data, CircleGeometry.class);
        Engine.ObjectState s = state();
        s.lat = g.getCenter().getLatitude();
        s.lon = g.getCenter().getLongitude();
        s.radius = g.getRadius();
    }

    @Implementation
    protected void setFillColor(int color) {
        state().fillColor = color;
    }

    @Implementation
    protected int getFillColor() {
        return state().fillColor;
    }

    @Implementation
    protected void setOutlineColor(int color) {
        state().outlineColor = color;
    }

    @Implementation
    protected int getOutlineColor() {
        return state().outlineColor;
    }

    @Implementation
    protected void setOutlineWidth(int width) {
        state().outlineWidth = width;
    }

    @Implementation
    protected int getOutlineWidth() {
        return state().outlineWidth;
    }

    @Implementation
    protected void setIsGeodesic(boolean geodesic) {
        state().geodesic = geodesic;
    }

    @Implementation
    protected boolean getIsGeodesic() {
        return state().geodesic;
    }
}
