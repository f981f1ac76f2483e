/*
 * Java handle for a native suggest manager. submit packs the search window and the optional user
 * location into one buffer for the native call, and dispose frees both the native object and the
 * listener reference taken at construction.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.suggest.SuggestManager;

public class SuggestManagerBinding extends NativeObject implements SuggestManager {
    private long listenerPtr;

    public SuggestManagerBinding(long aPtr, long aListenerPtr) {
        super(aPtr);
        listenerPtr = aListenerPtr;
    }

    /**
     * The window is written as a required struct and the user location as an optional one, so a
     * null location is allowed. The native side reads them back in this order.
     */
    @Override
    public void submit(String aText, GeoBounds aWindow, GeoPoint aUserLocation) {
        ByteBufferArchiveWriter archive = new ByteBufferArchiveWriter(true);
        archive.addStruct(aWindow, GeoBounds.class);
        archive.addOptionalStruct(aUserLocation, GeoPoint.class);

        submitNative(aText, archive.getBuffer());
    }

    @Override
    public void cancel() {
        cancelNative();
    }

    /**
     * Releases the native object, then the listener reference, and zeroes the pointer so it is not
     * reused.
     */
    @Override
    public void dispose() {
        releaseNative();
        resetNative();
        JniHelpers.releaseInterface(listenerPtr);
        listenerPtr = 0;
    }

    @Override
    protected void finalize() {
        checkReleasedOnFinalize();
    }

    private native void submitNative(String aText, ByteBuffer aBuffer);
    private native void cancelNative();
    private native void releaseNative();
}
