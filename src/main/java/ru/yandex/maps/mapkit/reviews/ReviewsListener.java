package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.FeedListener;

/**
 * Receives feeds whose entries are ReviewsEntry.
 */
public interface ReviewsListener extends FeedListener<ReviewsFeed> {
}
