// Stand-in for the map SDK's ru.yandex.maps.mapkit.search.BusinessFilter, read from or written to the engine's archive
// (no fields are used).
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class BusinessFilter extends Serializable {
    public BusinessFilter() {}

    @Override
    public void serialize(Archive archive) {}
}
