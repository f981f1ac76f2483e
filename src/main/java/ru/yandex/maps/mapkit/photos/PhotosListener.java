/*
 * Feed listener that receives PhotosFeed results.
 */
package ru.yandex.maps.mapkit.photos;

import ru.yandex.maps.FeedListener;

public interface PhotosListener extends FeedListener<PhotosFeed> {
}
