package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.Disposable;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

/**
 * Return types set what a caller can do next. submit allows resubmit and paging, whatsHere and
 * reverseSearch only paging, and searchByOid neither.
 */
public interface SearchManager extends Disposable {

    /**
     * Object search at given geo location.
     * @param geometry Geometry for the given query.
     * @param searchOptions Desired search options.
     * @param searchListener Callbacks to receive response.
     * @return Search session instance.
     */
    RepeatableSession submit(String query, GeoPoint geometry, SearchOptions searchOptions, SearchListener searchListener);

    /**
     * Object search at given bounding box.
     * @param boundingBox Geometry for the given query.
     * @param searchOptions Desired search options.
     * @param searchListener Callbacks to receive response.
     * @return Search session instance.
     */
    RepeatableSession submit(String query, GeoBounds boundingBox, SearchOptions searchOptions, SearchListener searchListener);

    /**
     * Search object for given oid.
     * @param searchListener Callbacks to receive response.
     * @return Search session instance.
     */
    Session searchByOid(String oid, int searchType, SearchListener searchListener);

    /**
     * What is at given location.
     * @param point Address mark location.
     * @return Search session instance.
     */
    PageableSession whatsHere(GeoPoint point, int response, SearchListener searchListener);

    /**
     * Reverse geocoding.
     * @param searchListener Callbacks to receive response.
     * @return Search session instance.
     */
    PageableSession reverseSearch(GeoPoint point, SearchListener searchListener);

}
