/*
 * Night mode values accepted by Map.setNightMode: off, on or automatic.
 */
package ru.yandex.maps.mapkit;

public enum NightMode {
    OFF,
    ON,
    AUTO
}
