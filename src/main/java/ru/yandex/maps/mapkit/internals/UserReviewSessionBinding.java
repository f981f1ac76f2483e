/*
 * Native review request that can be cancelled by disposing it. It holds the listener wrapper for
 * the request's lifetime.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.reviews.CancellableSession;
import ru.yandex.maps.mapkit.reviews.UserReviewListener;

class UserReviewSessionBinding extends NativeObject implements CancellableSession {
    private final ListenerWrapper<UserReviewListener> wrapper;

    public UserReviewSessionBinding(long aPtr, ListenerWrapper<UserReviewListener> aWrapper) {
        super(aPtr);
        wrapper = aWrapper;
    }

    /**
     * Releases the Java listener wrapper before freeing the native object, so no callback stays
     * bound to a disposed session.
     */
    @Override
    public void dispose() {
        wrapper.release();
        releaseNative();
        resetNative();
    }

    private native void releaseNative();
}
