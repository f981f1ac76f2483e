/*
 * Drag callbacks for start, each move and end, each given the dragged object.
 */
package ru.yandex.maps.mapkit;

public interface MapObjectDragListener {
    void onDragStart(MapObject aMapObject);

    void onDrag(MapObject aMapObject);

    void onDragEnd(MapObject aMapObject);
}
