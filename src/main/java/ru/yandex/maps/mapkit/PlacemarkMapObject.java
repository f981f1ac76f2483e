/*
 * A map object placed at one GeoPoint, drawn with an ImageDescriptor icon and positioned by a
 * PointF anchor.
 */
package ru.yandex.maps.mapkit;

import android.graphics.PointF;

import ru.yandex.maps.mapkit.geometry.GeoPoint;

public interface PlacemarkMapObject extends MapObject {
    GeoPoint getGeometry();

    void setGeometry(GeoPoint aPoint);

    PointF getAnchor();

    void setAnchor(PointF aAnchor);

    ImageDescriptor getIcon();

    void setIcon(ImageDescriptor aIcon);
}
