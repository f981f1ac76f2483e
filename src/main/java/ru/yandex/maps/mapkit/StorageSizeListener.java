/*
 * Gets the size from MapKit.requestStorageSize; requests made while one is pending share the same
 * result.
 */
package ru.yandex.maps.mapkit;

public interface StorageSizeListener {
    void onSizeCalculated(long aStorageSize);
}
