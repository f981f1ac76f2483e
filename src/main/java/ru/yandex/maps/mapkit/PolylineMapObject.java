/*
 * Polyline map object with its geometry, an int outline color and width, and a geodesic flag.
 */
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.PolylineGeometry;

public interface PolylineMapObject extends MapObject {
    PolylineGeometry getGeometry();

    void setGeometry(PolylineGeometry aGeometry);

    int getOutlineColor();

    void setOutlineColor(int aColor);

    int getOutlineWidth();

    void setOutlineWidth(int aWidth);

    boolean getIsGeodesic();

    void setIsGeodesic(boolean aIsGeodesic);
}
