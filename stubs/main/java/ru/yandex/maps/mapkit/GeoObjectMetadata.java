// Stand-in for the map SDK's ru.yandex.maps.mapkit.GeoObjectMetadata, the serializable base of search object metadata.
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.internals.Serializable;

public abstract class GeoObjectMetadata extends Serializable {
    protected GeoObjectMetadata() {}
}
