/*
 * Java face of a native location manager: the listener calls turn listeners into native pointers
 * through a ListenerManager and forward them, and accuracy classes are sent as enum ordinals.
 * Subscribing adds one use of a listener's wrapper and unsubscribing removes one, so the native
 * listener stays alive while any subscription made through this object remains.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;
import ru.yandex.maps.mapkit.location.LocationManager;

public class LocationManagerBinding extends NativeObject implements LocationManager {

    public LocationManagerBinding(long aPtr) {
        super(aPtr);
    }

    /**
     * The field initializer runs right after super(aPtr), so the manager exists before any public
     * method can be called.
     */
    ListenerManager<LocationListener> listenerManager
            = new ListenerManager<LocationListener>() {
        @Override
        protected long createNative(LocationListener aListener) {
            return createLocationListener(aListener);
        }
    };

    @Override
    public void subscribeForLocationUpdates(Location.AccuracyClass aDesiredAccuracy,
                                            long aMinTime, float aMinDistance,
                                            LocationListener aListener) {
        final ListenerWrapper<LocationListener> wrapper = listenerManager.wrap(aListener);
        subscribeForLocationUpdatesNative(AccuracyClassToInt(aDesiredAccuracy),
                aMinTime, aMinDistance, wrapper.getNativePtr());
    }

    private native void subscribeForLocationUpdatesNative(int aDesiredAccuracyOrdinal,
                                                          long aMinTime, float aMinDistance,
                                                          long aListenerPtr);

    @Override
    public void unsubscribeFromLocationUpdates(LocationListener aListener) {
        ListenerWrapper<LocationListener> wrapper = listenerManager.getWrapper(aListener);
        // An unknown listener is wrapped here only to get a pointer for the native call. The
        // release below then drops that new wrapper at once and frees it.
        if (wrapper == null) {
            wrapper = listenerManager.wrap(aListener);
        }

        unsubscribeFromLocationUpdatesNative(wrapper.getNativePtr());
        wrapper.release();
    }

    private native void unsubscribeFromLocationUpdatesNative(long aListenerPtr);

    @Override
    public void requestSingleUpdate(Location.AccuracyClass aDesiredAccuracy,
                                    LocationListener aListener) {
        // Like subscribing, this adds one use of the listener's wrapper.
        final ListenerWrapper<LocationListener> wrapper = listenerManager.wrap(aListener);
        requestSingleUpdateNative(AccuracyClassToInt(aDesiredAccuracy), wrapper.getNativePtr());
    }

    private native void requestSingleUpdateNative(int aAccuracyOrdinal, long aListenerPtr);

    @Override
    public Location getLastLocation() {
        return getLastLocationNative();
    }

    private native Location getLastLocationNative();

    @Override
    public boolean isEnabled() {
        return isEnabledNative();
    }

    private native boolean isEnabledNative();

    @Override
    public void dispose() {
        releaseNative();
        resetNative();
    }

    @Override
    public void finalize() {
        checkReleasedOnFinalize();
    }

    private static native long createLocationListener(LocationListener aListener);

    private static int AccuracyClassToInt(Location.AccuracyClass aAccuracyClass) {
        // Native code receives the ordinal, so reordering the AccuracyClass constants changes the
        // value it sees.
        return aAccuracyClass.ordinal();
    }

    private native void releaseNative();
}
