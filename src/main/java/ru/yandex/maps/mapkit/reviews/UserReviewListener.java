/*
 * Receives the user's review for a request, or an error through ErrorListener.
 */
package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.ErrorListener;

public interface UserReviewListener extends ErrorListener {
    void onReviewReceived(ReviewsEntry aUserReview);
}
