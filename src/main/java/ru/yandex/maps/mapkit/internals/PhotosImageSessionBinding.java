/*
 * Wraps a native photo image request together with the listener wrapper created for it, so that
 * dispose can free both.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.photos.PhotosImageListener;
import ru.yandex.maps.mapkit.photos.PhotosImageSession;

public class PhotosImageSessionBinding extends NativeObject implements PhotosImageSession {
    private final ListenerWrapper<PhotosImageListener> wrapper;

    protected PhotosImageSessionBinding(final long aPtr, final ListenerWrapper<PhotosImageListener> aWrapper) {
        super(aPtr);
        wrapper = aWrapper;
    }

    /**
     * The listener wrapper is released first, then the native session, and finally the pointer is
     * zeroed so that finalize logs nothing.
     */
    @Override
    public void dispose() {
        wrapper.release();
        releaseNative();
        resetNative();
    }

    @Override
    public void finalize() {
        checkReleasedOnFinalize();
    }

    private native void releaseNative();
}
