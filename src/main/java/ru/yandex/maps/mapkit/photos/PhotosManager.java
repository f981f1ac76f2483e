/*
 * Starts photo requests for a business id. One submit returns a photos feed session, and the other
 * fetches a single image of the chosen size.
 */
package ru.yandex.maps.mapkit.photos;

import ru.yandex.maps.FeedSession;
import ru.yandex.maps.mapkit.Disposable;

public interface PhotosManager extends Disposable {
    FeedSession submit(String aBusinessId, PhotosListener aListener);
    PhotosImageSession submit(String aBusinessId, PhotosImage.Size aSize, PhotosImageListener aListener);
}
