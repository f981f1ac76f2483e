/*
 * Callback that receives new location fixes and changes in location availability.
 */
package ru.yandex.maps.mapkit.location;

public interface LocationListener {
    public void onLocationChanged(Location aCurrentLocation);

    public void onStatusChanged(boolean aAvailable);
}
