package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

/**
 * The two overloads split by search kind: bounding box for 'geo', and filters plus sort for 'biz'.
 * Results of the repeated search are paged like the first.
 */
public interface RepeatableSession extends PageableSession {

    /**
     * Perform repeated 'geo' search at new position.
     * @param boundingBox Only search for results inside this bounding box.
     */
    void resubmit(GeoBounds boundingBox);

    /**
     * Perform repeated 'biz' search at new position.
     * @param sortOrigin Origin of the current sort type.
     */
    void resubmit(ArrayList<BusinessFilter> filters, SearchMetadata.SortType sortType, GeoPoint sortOrigin);

}
