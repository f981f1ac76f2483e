/*
 * Review request handle that is cancelled through dispose.
 */
package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.mapkit.Disposable;

public interface CancellableSession extends Disposable {
}
