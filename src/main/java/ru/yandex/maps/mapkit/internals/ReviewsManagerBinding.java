/*
 * Exposes native review operations for a business: fetching the review feed, and reading, posting,
 * updating or deleting the user's own review. Each call wraps the caller's listener through the
 * ListenerManager for its kind, passes the wrapper's native pointer to a native method along with
 * plain or serialized arguments, and returns a session binding that keeps the wrapper. The auth
 * provider's native interface pointer is held from construction and released in dispose.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.AuthProvider;
import ru.yandex.maps.FeedSession;
import ru.yandex.maps.mapkit.reviews.CancellableSession;
import ru.yandex.maps.mapkit.reviews.Filters;
import ru.yandex.maps.mapkit.reviews.ReviewsEntry;
import ru.yandex.maps.mapkit.reviews.ReviewsListener;
import ru.yandex.maps.mapkit.reviews.ReviewsManager;
import ru.yandex.maps.mapkit.reviews.UserReviewListener;

public class ReviewsManagerBinding extends NativeObject implements ReviewsManager {
    /**
     * Feed listeners and user review listeners have separate managers because their native peers
     * come from different native factory methods.
     */
    private final ListenerManager<ReviewsListener> listenerManager = new ListenerManager<ReviewsListener>() {
        @Override
        protected long createNative(ReviewsListener aListener) {
            return createReviewsListenerNative(aListener);
        }
    };
    /**
     * Get, post, update and delete all share this manager, so a single UserReviewListener kind
     * serves all four operations.
     */
    private final ListenerManager<UserReviewListener> userReviewlistenerManager = new ListenerManager<UserReviewListener>() {
        @Override
        protected long createNative(UserReviewListener aListener) {
            return createUserReviewListenerNative(aListener);
        }
    };

    private AuthProvider authProvider;
    /**
     * Native interface pointer for the auth provider. dispose releases it through JniHelpers and
     * then sets it to zero.
     */
    private long authProviderPtr;

    public ReviewsManagerBinding(long aPtr, AuthProvider aAuthProvider, long aAuthProviderPtr) {
        super(aPtr);
        authProvider = aAuthProvider;
        authProviderPtr = aAuthProviderPtr;
    }

    /**
     * The native manager is released and its pointer reset first. Only after that is the auth
     * provider's interface released and its pointer zeroed.
     */
    @Override
    public void dispose() {
        releaseNative();
        resetNative();

        JniHelpers.releaseInterface(authProviderPtr);
        authProviderPtr = 0;
    }

    @Override
    public void finalize() {
        checkReleasedOnFinalize();
    }

    @Override
    public FeedSession submit(String aBusinessId, Filters aFilters,
                              ReviewsListener aListener) {
        // A null filter set is replaced with a default Filters, so serialize always receives an
        // object.
        if (aFilters == null) {
            aFilters = new Filters();
        }
        // The listener is wrapped before the native submit, and the wrapper then goes into the
        // FeedSessionBinding so the session keeps it.
        final ListenerWrapper<ReviewsListener> wrapper = listenerManager.wrap(aListener);
        return new FeedSessionBinding(submitNative(aBusinessId, JniHelpers.serialize(aFilters),
                                                   wrapper.getNativePtr()),
                                      wrapper);
    }

    @Override
    public CancellableSession getUserReview(String aBusinessId,
                                            UserReviewListener aListener) {
        final ListenerWrapper<UserReviewListener> wrapper = userReviewlistenerManager.wrap(aListener);
        // The native call returns a session pointer, and the binding pairs it with the wrapper
        // built just before.
        final long sessionPtr = getUserReviewNative(aBusinessId, wrapper.getNativePtr());
        return new UserReviewSessionBinding(sessionPtr, wrapper);
    }

    @Override
    public CancellableSession postUserReview(String aBusinessId, String aUserName,
                                             ReviewsEntry.Vote aUserVote, String aReviewText, UserReviewListener aListener) {
        final ListenerWrapper<UserReviewListener> wrapper = userReviewlistenerManager.wrap(aListener);
        // The vote reaches native code as its enum ordinal, and the other arguments are passed as
        // plain strings.
        final long sessionPtr = postUserReviewNative(aBusinessId, aUserName, aUserVote.ordinal(), aReviewText,
                                                     wrapper.getNativePtr());
        return new UserReviewSessionBinding(sessionPtr, wrapper);
    }

    @Override
    public CancellableSession updateUserReview(ReviewsEntry aReview, ReviewsEntry.Vote aUserVote,
                                               String aReviewText, UserReviewListener aListener) {
        final ListenerWrapper<UserReviewListener> wrapper = userReviewlistenerManager.wrap(aListener);
        // The whole review entry is serialized, so native code receives the full entry and not
        // just an identifier.
        final long sessionPtr = updateUserReviewNative(JniHelpers.serialize(aReview), aUserVote.ordinal(),
                                                       aReviewText, wrapper.getNativePtr());
        return new UserReviewSessionBinding(sessionPtr, wrapper);
    }

    @Override
    public CancellableSession deleteUserReview(ReviewsEntry aReview,
                                               UserReviewListener aListener) {
        final ListenerWrapper<UserReviewListener> wrapper = userReviewlistenerManager.wrap(aListener);
        // Delete also sends the serialized review entry rather than a business id.
        final long sessionPtr = deleteUserReviewNative(JniHelpers.serialize(aReview), wrapper.getNativePtr());
        return new UserReviewSessionBinding(sessionPtr, wrapper);
    }

    private static native long createReviewsListenerNative(ReviewsListener aListener);
    private static native long createUserReviewListenerNative(UserReviewListener aListener);
    private native void releaseNative();
    private native long submitNative(String aBusinessId, ByteBuffer aFilters,
                                     long aListenerPtr);
    private native long getUserReviewNative(String aBusinessId,
                                            long aListenerPtr);
    private native long deleteUserReviewNative(ByteBuffer aReview,
                                               long aListenerPtr);
    private native long postUserReviewNative(String aBusinessId, String aUserName,
                                             int aUserVote, String aReviewText, long aListenerPtr);
    private native long updateUserReviewNative(ByteBuffer aReview,
                                               int aUserVote, String aReviewText, long aListenerPtr);
}
