/*
 * Receives taps and long taps as geographic points, each returning a boolean.
 */
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.GeoPoint;

public interface InputListener {
    boolean onLongTap(GeoPoint aPoint);

    boolean onTap(GeoPoint aPoint);
}
