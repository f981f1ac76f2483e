/*
 * Handle to a pending photo image request that is ended by disposing it.
 */
package ru.yandex.maps.mapkit.photos;

import ru.yandex.maps.mapkit.Disposable;

public interface PhotosImageSession extends Disposable {
}
