/*
 * Values accepted by Map.setMapType and returned by getMapType.
 */
package ru.yandex.maps.mapkit;

public enum MapType {
    SCHEME,
    SAT,
    PEOPLE,
    NONE
}
