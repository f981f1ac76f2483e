/*
 * Wraps a native feed session together with the listener wrapper that serves it, and fetches pages
 * through native calls.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.FeedSession;

public class FeedSessionBinding extends NativeObject implements FeedSession {

    private final ListenerWrapper<?> wrapper;

    public FeedSessionBinding(long aPtr, ListenerWrapper<?> aWrapper) {
        super(aPtr);
        wrapper = aWrapper;
    }

    /**
     * Tears down in a fixed order: the listener wrapper first, then the native session, and
     * resetNative last.
     */
    @Override
    public void dispose() {
        wrapper.release();
        releaseNative();
        resetNative();
    }

    @Override
    public native void fetchNextPage();

    @Override public native boolean hasNextPage();

    private native void releaseNative();
}
