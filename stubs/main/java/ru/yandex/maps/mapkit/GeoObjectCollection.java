// Stand-in for the map SDK's ru.yandex.maps.mapkit.GeoObjectCollection, the objects a search answers with.
package ru.yandex.maps.mapkit;

public interface GeoObjectCollection {
}
