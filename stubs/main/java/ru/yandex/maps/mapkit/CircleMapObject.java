// Stand-in for the map SDK's ru.yandex.maps.mapkit.CircleMapObject: a circle drawn on the map.
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.CircleGeometry;

public interface CircleMapObject extends MapObject {
    CircleGeometry getGeometry();

    void setGeometry(CircleGeometry geometry);

    int getOutlineColor();

    void setOutlineColor(int color);

    int getOutlineWidth();

    void setOutlineWidth(int width);

    int getFillColor();

    void setFillColor(int color);

    boolean getIsGeodesic();

    void setIsGeodesic(boolean geodesic);
}
