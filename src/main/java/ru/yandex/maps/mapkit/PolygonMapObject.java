/*
 * Polygon map object with its geometry, an int outline color and width, a fill color and a
 * geodesic flag.
 */
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.PolygonGeometry;

public interface PolygonMapObject extends MapObject {
    PolygonGeometry getGeometry();

    void setGeometry(PolygonGeometry aGeometry);

    int getOutlineColor();

    void setOutlineColor(int aColor);

    int getOutlineWidth();

    void setOutlineWidth(int aWidth);

    int getFillColor();

    void setFillColor(int aColor);

    boolean getIsGeodesic();

    void setIsGeodesic(boolean aIsGeodesic);
}
