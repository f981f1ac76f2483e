// Stand-in for the native side of ru.yandex.maps.mapkit.internals.MapObjectCollectionRootBinding: keeps the
// tap listeners (the Java resolvers) that map objects are given.
package shadows.mapkit;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.maps.mapkit.internals.MapObjectCollectionRootBinding;

@Implements(value = MapObjectCollectionRootBinding.class, isInAndroidSdk = false)
public class ShadowMapObjectCollectionRootBinding extends ShadowMapObjectCollectionBinding {
    @Implementation
    protected static long createMapObjectTapListenerNative(
            @ClassName("ru.yandex.maps.mapkit.internals.MapObjectCollectionRootBinding$MapObjectTapListenerBinding")
            Object resolver) {
        return Engine.put(resolver);
    }
}
