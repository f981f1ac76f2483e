/*
 * Empty serializable base extended by each geometry type, including GeoPoint.
 */
package ru.yandex.maps.mapkit.geometry;

import ru.yandex.maps.mapkit.internals.Serializable;

public abstract class IGeometry extends Serializable {
}
