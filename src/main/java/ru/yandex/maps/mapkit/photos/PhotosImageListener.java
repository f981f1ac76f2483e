/*
 * Receives the decoded bitmap for a requested photo, or an error through ErrorListener.
 */
package ru.yandex.maps.mapkit.photos;

import android.graphics.Bitmap;

import ru.yandex.maps.ErrorListener;

public interface PhotosImageListener extends ErrorListener {
    void onImageReceived(Bitmap aImage);
}
