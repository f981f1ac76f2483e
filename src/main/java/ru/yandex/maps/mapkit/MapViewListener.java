/*
 * A single callback with no arguments, registered through Map.setMapViewListener.
 */
package ru.yandex.maps.mapkit;

public interface MapViewListener {
    void onCameraViewChanged();
}
