/*
 * Exposes native photo requests. Each submit wraps the caller's listener through the
 * ListenerManager for its kind, passes the wrapper's native pointer to a native submit call, and
 * returns a session binding that holds both the session pointer and the wrapper. A feed request by
 * business id returns a FeedSessionBinding. An image request by image id and size returns a
 * PhotosImageSessionBinding.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.FeedSession;
import ru.yandex.maps.mapkit.photos.PhotosImage;
import ru.yandex.maps.mapkit.photos.PhotosImageListener;
import ru.yandex.maps.mapkit.photos.PhotosImageSession;
import ru.yandex.maps.mapkit.photos.PhotosListener;
import ru.yandex.maps.mapkit.photos.PhotosManager;

public class PhotosManagerBinding extends NativeObject implements PhotosManager {
    /**
     * Unlike the map object listeners, the user's listener goes to native code directly, with no
     * resolver in between.
     */
    private final ListenerManager<PhotosListener> photosListenerManager = new ListenerManager<PhotosListener>() {
        @Override
        protected long createNative(PhotosListener aListener) {
            return createPhotosListenerNative(aListener);
        }
    };
    private final ListenerManager<PhotosImageListener> imageListenerManager = new ListenerManager<PhotosImageListener>() {
        @Override
        protected long createNative(PhotosImageListener aListener) {
            return createImageListenerNative(aListener);
        }
    };

    public PhotosManagerBinding(long aPtr) {
        super(aPtr);
    }

    /**
     * Releases only this manager's native side. Sessions already returned hold their own wrappers
     * and are disposed separately.
     */
    @Override
    public void dispose() {
        releaseNative();
        resetNative();
    }

    @Override
    public void finalize() {
        checkReleasedOnFinalize();
    }

    @Override
    public FeedSession submit(String aBusinessId,
                              PhotosListener aListener) {
        final ListenerWrapper<PhotosListener> wrapper = photosListenerManager.wrap(aListener);
        return new FeedSessionBinding(submitNative(aBusinessId,
                                                   wrapper.getNativePtr()),
                                      wrapper);
    }

    @Override
    public PhotosImageSession submit(String aImageId, PhotosImage.Size aSize,
                                     PhotosImageListener aListener) {
        // The listener is wrapped before the native call, so its native pointer exists when the
        // request starts.
        final ListenerWrapper<PhotosImageListener> wrapper = imageListenerManager.wrap(aListener);
        return new PhotosImageSessionBinding(submitNative2(aImageId, convertSizeToInt(aSize),
                                                           wrapper.getNativePtr()),
                                             wrapper);
    }

    /**
     * The size reaches native code as its enum ordinal: the first constant is 0, the second is 1,
     * and so on. Reordering PhotosImage.Size therefore changes what native code receives.
     */
    private static int convertSizeToInt(PhotosImage.Size aSize) {
        return aSize.ordinal();
    }

    private static native long createPhotosListenerNative(PhotosListener aListener);
    private static native long createImageListenerNative(PhotosImageListener aListener);
    private native void releaseNative();
    private native long submitNative(String aBusinessId,
                                     long aListenerPtr);
    private native long submitNative2(String aImageId, int aSize,
                                      long aListenerPtr);
}
