// Stand-in for the map SDK's ru.yandex.maps.mapkit.search.BusinessResultMetadata, the business source's part of
// search metadata (no fields are used).
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.internals.Archive;

public final class BusinessResultMetadata extends SourceMetadata {
    public BusinessResultMetadata() {}

    @Override
    public void serialize(Archive archive) {}
}
