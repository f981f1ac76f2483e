// Stand-in for the map SDK's ru.yandex.maps.mapkit.CameraModel: read access to a map's camera.
package ru.yandex.maps.mapkit;

import android.graphics.Point;

import ru.yandex.maps.mapkit.geometry.GeoPoint;

public interface CameraModel {
    CameraPosition getPosition();

    VisibleRegion getVisibleRegion();

    float getMinZoomLevel();

    float getMaxZoomLevel();

    Point worldToScreen(GeoPoint world);

    GeoPoint screenToWorld(Point screen);

    /** The part of the world the map view shows: the geographic points under the view's four corners. */
    final class VisibleRegion {
        private final GeoPoint topLeft, topRight, bottomLeft, bottomRight;

        public VisibleRegion(GeoPoint topLeft, GeoPoint topRight, GeoPoint bottomLeft, GeoPoint bottomRight) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomLeft = bottomLeft;
            this.bottomRight = bottomRight;
        }

        public GeoPoint getTopLeft() { return topLeft; }

        public GeoPoint getTopRight() { return topRight; }

        public GeoPoint getBottomLeft() { return bottomLeft; }

        public GeoPoint getBottomRight() { return bottomRight; }
    }
}
