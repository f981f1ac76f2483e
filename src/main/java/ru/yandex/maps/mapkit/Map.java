/*
 * Map contract: camera model and updater, map type, night mode, root object collection, and input
 * and view listeners.
 */
package ru.yandex.maps.mapkit;

public interface Map {
    CameraModel getCameraModel();

    CameraUpdater getCameraUpdater();

    MapType getMapType();

    void setMapType(MapType aType);

    MapObjectCollection getMapObjects();

    NightMode getNightMode();

    void setNightMode(NightMode aNightMode);

    void setInputListener(InputListener aInputListener);

    void setMapViewListener(MapViewListener aMapListener);
}
