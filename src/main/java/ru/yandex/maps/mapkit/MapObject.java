/*
 * Common map object contract: parent collection, visibility, draggability, z-index, user data, tap
 * and drag listeners, and geographic bounds.
 */
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.GeoBounds;

public interface MapObject {
    MapObjectCollection getParent();

    boolean getVisibility();

    void setVisibility(boolean aVisibility);

    boolean getDraggability();

    void setDraggability(boolean aDraggability);

    int getZIndex();

    void setZIndex(int aZIndex);

    Object getUserData();

    void setUserData(Object aUserData);

    void setTapListener(MapObjectTapListener aListener);

    void setDragListener(MapObjectDragListener aListener);

    GeoBounds getBounds();
}
