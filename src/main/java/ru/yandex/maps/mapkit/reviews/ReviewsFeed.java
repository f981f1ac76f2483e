package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.Feed;

public final class ReviewsFeed extends Feed<ReviewsEntry> {
    @Override
    protected Class<ReviewsEntry> getEntryType() {
        return ReviewsEntry.class;
    }
}
