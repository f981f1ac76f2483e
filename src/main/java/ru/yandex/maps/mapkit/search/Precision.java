/*
 * Lists four search precision levels, from EXACT through NEAR.
 */
package ru.yandex.maps.mapkit.search;

/*
 * Search precision.
 */
public enum Precision {
    EXACT,
    NUMBER,
    RANGE,
    NEAR,
}
