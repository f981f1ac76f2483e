// Stand-in for the map SDK's ru.yandex.maps.mapkit.GeoObject, a search result object read from the engine's
// archive (no fields are used).
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public class GeoObject extends Serializable {
    public GeoObject() {}

    @Override
    public void serialize(Archive archive) {}
}
