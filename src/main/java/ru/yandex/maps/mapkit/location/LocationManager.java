/*
 * Location source that can be disposed. It gives the last fix, a single update at a chosen
 * accuracy, or repeating updates limited by minimum time and distance. Unsubscribing uses the same
 * listener instance that was passed to subscribe.
 */
package ru.yandex.maps.mapkit.location;

import ru.yandex.maps.mapkit.Disposable;

public interface LocationManager extends Disposable {
    public boolean isEnabled();

    public Location getLastLocation();

    public void requestSingleUpdate(Location.AccuracyClass aAccuracy, LocationListener aListener);

    public void subscribeForLocationUpdates(Location.AccuracyClass aAccuracy, long aMinTime, float aMinDistance, LocationListener aListener);

    public void unsubscribeFromLocationUpdates(LocationListener aListener);
}
