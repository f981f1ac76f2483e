// Stand-in for the native side of ru.yandex.maps.mapkit.internals.MapBinding: a map's parts, settings and listeners.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.MapViewListener;
import ru.yandex.maps.mapkit.internals.MapBinding;

@Implements(value = MapBinding.class, isInAndroidSdk = false)
public class ShadowMapBinding {
    @RealObject private MapBinding real;

    private Engine.MapState map() {
        return Engine.get(Engine.ptrOf(real), Engine.MapState.class);
    }

    @Implementation
    protected long getMapObjectsNative() {
        return map().rootHandle;
    }

    @Implementation
    protected long getCameraUpdaterNative() {
        return map().updaterHandle;
    }

    @Implementation
    protected long getCameraModelNative() {
        return map().modelHandle;
    }

    @Implementation
    protected void setMapTypeNative(int type) {
        map().mapType = type;
    }

    @Implementation
    protected int getMapTypeNative() {
        return map().mapType;
    }

    @Implementation
    protected void setNightModeNative(int mode) {
        map().nightMode = mode;
    }

    @Implementation
    protected int getNightModeNative() {
        return map().nightMode;
    }

    @Implementation
    protected static long createInputListener(InputListener listener) {
        return Engine.put(listener);
    }

    @Implementation
    protected static long createMapViewListener(MapViewListener listener) {
        return Engine.put(listener);
    }

    @Implementation
    protected void setInputListenerNative(long listenerPtr) {
        map().inputListener = listenerPtr;
    }

    @Implementation
    protected void setMapViewListenerNative(long listenerPtr) {
        map().mapViewListener = listenerPtr;
    }
}
