// Stand-in for the native side of ru.yandex.maps.mapkit.internals.LocationManagerBinding: locations from
// Android's LocationManager (last known GPS/network fixes and their updates), delivered on the main looper.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.internals.LocationManagerBinding;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

@Implements(value = LocationManagerBinding.class, isInAndroidSdk = false)
public class ShadowLocationManagerBinding {
    @RealObject private LocationManagerBinding real;

    private Engine.LocationState state() {
        long h = Engine.ptrOf(real);
        Engine.LocationState s = Engine.get(h, Engine.LocationState.class);
        if (s == null) throw new IllegalStateException("location manager " + h + " is disposed or unknown");
        return s;
    }

    @Implementation
    protected static long createLocationListener(LocationListener listener) {
        return Engine.put(listener);
    }

    @Implementation
    protected void subscribeForLocationUpdatesNative(int accuracy, long minTime, float minDistance, long listenerPtr) {
        // Only the listener handle is used here: this stub ignores accuracy, minTime and
        // minDistance, whereas the MapKit engine uses them to limit how often and after how much
        // movement updates arrive.
        state().subscribe(listenerPtr);
    }

    @Implementation
    protected void unsubscribeFromLocationUpdatesNative(long listenerPtr) {
        state().unsubscribe(listenerPtr);
    }

    @Implementation
    protected void requestSingleUpdateNative(int accuracy, long listenerPtr) {
        state().single(accuracy, listenerPtr);
    }

    @Implementation
    protected Location getLastLocationNative() {
        return state().last();
    }

    @Implementation
    protected boolean isEnabledNative() {
        return state().enabled();
    }

    @Implementation
    protected void releaseNative() {
        state().stop();
        Engine.release(Engine.ptrOf(real));
    }
}
