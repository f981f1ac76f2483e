/*
 * Entry point for reviews. Four calls read, post, update or delete the user's own review and
 * report to a UserReviewListener through a cancellable session. submit streams a filtered reviews
 * feed for a business.
 */
package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.FeedSession;
import ru.yandex.maps.mapkit.Disposable;

public interface ReviewsManager extends Disposable {
    CancellableSession getUserReview(String aBusinessId, UserReviewListener aListener);
    CancellableSession postUserReview(
            String aBusinessId,
            String aDescription,
            ReviewsEntry.Vote aVote,
            String aTitle,
            UserReviewListener aListener);
    /**
     * Updates and deletes take the existing ReviewsEntry rather than a business id.
     */
    CancellableSession updateUserReview(
            ReviewsEntry aEntry,
            ReviewsEntry.Vote aVote,
            String aComment,
            UserReviewListener aListener);
    CancellableSession deleteUserReview(ReviewsEntry aEntry, UserReviewListener aListener);

    FeedSession submit(String aBusinessId, Filters aFilters, ReviewsListener aListener);
}
