// Stand-in for the map SDK's ru.yandex.maps.mapkit.search.BusinessRatingObjectMetadata, one kind of search object
// metadata (registered by JniHelpers; no fields are used).
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.GeoObjectMetadata;
import ru.yandex.maps.mapkit.internals.Archive;

public final class BusinessRatingObjectMetadata extends GeoObjectMetadata {
    public BusinessRatingObjectMetadata() {}

    @Override
    public void serialize(Archive archive) {}
}
