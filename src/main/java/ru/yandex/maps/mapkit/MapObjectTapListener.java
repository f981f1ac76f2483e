package ru.yandex.maps.mapkit;

public interface MapObjectTapListener {
    /**
     * Вызывается при нажатии на map object.
     * @param aMapObject нажатый map object
     */
    void onTap(MapObject aMapObject);
}
