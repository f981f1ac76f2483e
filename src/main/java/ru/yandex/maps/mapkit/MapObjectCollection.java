/*
 * A map object that contains others. It adds placemarks, polylines, polygons, circles and nested
 * collections, removes one child or all of them, lists its children, and walks them with a
 * MapObjectVisitor.
 */
package ru.yandex.maps.mapkit;

import java.util.List;

import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.geometry.PolygonGeometry;
import ru.yandex.maps.mapkit.geometry.PolylineGeometry;

public interface MapObjectCollection extends MapObject {
    List<MapObject> getChildren();

    void remove(MapObject aMapObject);

    void removeAll();

    PlacemarkMapObject addPlacemark(GeoPoint aPoint);

    PolylineMapObject addPolyline(PolylineGeometry aGeometry);

    PolygonMapObject addPolygon(PolygonGeometry aGeometry);

    CircleMapObject addCircle(CircleGeometry aCircleGeometry);

    MapObjectCollection addCollection();

    void traverse(MapObjectVisitor aVisitor);
}
