// Stand-in for the native side of ru.yandex.maps.mapkit.internals.MapObjectCollectionBinding: adds, lists and
// removes a collection's placemarks and circles.
package shadows.mapkit;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.internals.MapObjectBinding;
import ru.yandex.maps.mapkit.internals.MapObjectCollectionBinding;

@Implements(value = MapObjectCollectionBinding.class, isInAndroidSdk = false)
public class ShadowMapObjectCollectionBinding extends ShadowMapObjectBinding {
    @RealObject private MapObjectCollectionBinding realCollection;

    private Engine.CollectionState collection() {
        Engine.CollectionState c = Engine.get(Engine.ptrOf(realCollection), Engine.CollectionState.class);
        if (c == null) throw new IllegalStateException("map object collection is gone");
        return c;
    }

    @Implementation
    protected long addPlacemarkNative(double latitude, double longitude) {
        return collection().add(new Engine.ObjectState(false, latitude, longitude, 0));
    }

    @Implementation
    protected long addCircleNative(ByteBuffer geometry) {
        CircleGeometry g = Engine.decode(geometry, CircleGeometry.class);
        return collection().add(new Engine.ObjectState(true, g.getCenter().getLatitude(),
                g.getCenter().getLongitude(), g.getRadius()));
    }

    @Implementation
    protected long[] getChildrenNative() {
        return collection().handles();
    }

    @Implementation
    protected void removeNative(MapObjectBinding object) {
        collection().remove(Engine.ptrOf(object));
    }

    @Implementation
    protected void removeAllNative() {
        collection().clear();
    }
}
