/*
 * Java handle for a native search session that also owns a native listener reference, which
 * dispose releases along with the native object.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.search.Session;

public class SessionBinding extends NativeObject implements Session{
    private long listenerPtr = 0;

    public SessionBinding(long aPtr, long aListenerPtr) {
        super(aPtr);
        listenerPtr = aListenerPtr;
    }

    @Override
    protected void finalize() {
        checkReleasedOnFinalize();
    }

    /**
     * Zeroes listenerPtr right after releasing it, so the field never keeps a handle that has
     * already been released.
     */
    @Override
    public void dispose() {
        JniHelpers.releaseInterface(listenerPtr);
        listenerPtr = 0;
        releaseNative();
        resetNative();
    }

    private native void releaseNative();
}
