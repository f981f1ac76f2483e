// Stand-in for the map SDK's ru.yandex.maps.mapkit.CameraUpdater: moves, zooms and turns a map's camera.
package ru.yandex.maps.mapkit;

import android.graphics.Point;
import android.graphics.PointF;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public interface CameraUpdater {
    void moveTo(GeoPoint position, boolean animated);

    void moveTo(GeoPoint position, float zoom, boolean animated);

    void moveTo(float zoom, boolean animated);

    void moveBy(Point screenFocus, PointF pixelDelta, boolean animated);

    void zoomBy(float zoomDelta, boolean animated);

    void zoomBy(Point screenFocus, float zoomDelta, boolean animated);

    void zoomIn(boolean animated);

    void zoomOut(boolean animated);

    void rotationTo(Point screenFocus, float azimuth, boolean animated);

    void rotationBy(Point screenFocus, float azimuthDelta, boolean animated);

    void animationTo(CameraPosition position, boolean animated);

    void kineticMove(Point screenFocus, PointF velocity);

    void stopKineticMoveAndZoom();

    void setCenterBorders(Point screenMin, Point screenMax);

    void fitTo(GeoBounds bounds, boolean animated);

    void switchTargeting(boolean lockZoomLevel, boolean animated);
}
