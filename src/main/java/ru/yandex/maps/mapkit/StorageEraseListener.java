/*
 * Called once per pending MapKit.requestStorageErase when that request reports completion.
 */
package ru.yandex.maps.mapkit;

public interface StorageEraseListener {
    void onErased();
}
