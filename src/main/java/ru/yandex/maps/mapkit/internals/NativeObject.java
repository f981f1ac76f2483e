/*
 * Holds the native pointer that each binding wraps, where zero means there is no native object. A
 * binding calls resetNative after releasing its native side, and checkReleasedOnFinalize only logs
 * an error when the pointer is still nonzero.
 */
package ru.yandex.maps.mapkit.internals;

import android.util.Log;

public class NativeObject {
    private long ptr = 0;

    protected NativeObject(final long aPtr) {
        ptr = aPtr;
    }

    protected void resetNative() {
        ptr = 0;
    }

    protected void checkReleasedOnFinalize() {
        if (ptr != 0) {
            Log.e("NativeObject",
                    String.format("Disposable object of type \"%s\" should be disposed before finalize",
                                    getClass().getSimpleName()));
        }
    }

    protected final long getNativePtr() {
        return ptr;
    }
}
