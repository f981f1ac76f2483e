/*
 * Callbacks used by traverse, one per leaf object kind; collections have no callback of their own.
 */
package ru.yandex.maps.mapkit;

public interface MapObjectVisitor {
    void onPlacemarkVisited(PlacemarkMapObject aPlacemark);

    void onPolylineVisited(PolylineMapObject aPolyline);

    void onPolygonVisited(PolygonMapObject aPolygon);

    void onCircleVisited(CircleMapObject aCircle);
}
