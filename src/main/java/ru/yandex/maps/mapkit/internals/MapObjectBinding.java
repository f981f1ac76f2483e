/*
 * Base binding for a native map object: it keeps Java-only user data, a link to the owning
 * collection, and the current tap and drag listener wrappers, while draggability, visibility,
 * z-index and bounds are native methods. The listener wrappers come from the root reached through
 * the parent, and dispose releases them before resetting the native side.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.Disposable;
import ru.yandex.maps.mapkit.MapObject;
import ru.yandex.maps.mapkit.MapObjectCollection;
import ru.yandex.maps.mapkit.MapObjectDragListener;
import ru.yandex.maps.mapkit.MapObjectTapListener;
import ru.yandex.maps.mapkit.geometry.GeoBounds;

public class MapObjectBinding extends NativeObject implements MapObject, Disposable {

    private Object userData;
    private final MapObjectCollectionBinding parent;

    private ListenerWrapper<MapObjectTapListener> tapListener;
    private ListenerWrapper<MapObjectDragListener> dragListener;

    protected MapObjectBinding(long aPtr, MapObjectCollectionBinding aParent){
        super(aPtr);

        parent = aParent;
    }

    @Override
    public void dispose() {
        // The fields are cleared after release so that a second dispose doesn't release the same
        // wrappers again.
        if (tapListener != null) {
            tapListener.release();
            tapListener = null;
        }

        if (dragListener != null) {
            dragListener.release();
            dragListener = null;
        }

        resetNative();
    }

    @Override
    protected void finalize() {
        checkReleasedOnFinalize();
    }

    final long getMapObjectNativePtr() {
        return getNativePtr();
    }

    protected MapObjectCollectionRootBinding getRoot() {
        return parent.getRoot();
    }

    @Override
    public final MapObjectCollection getParent() {
        return parent;
    }

    @Override
    public final Object getUserData() {
        return userData;
    }

    @Override
    public final void setUserData(final Object aValue) {
        userData = aValue;
    }

    @Override
    public final void setTapListener(final MapObjectTapListener aListener) {
        // The new wrapper is created and passed to native code before the old one is released.
        // Setting the same listener again goes from one use to two and back to one, so its native
        // object is never freed in between.
        ListenerWrapper<MapObjectTapListener> wrapper = parent.getRoot().createTapListener(aListener);
        setTapListenerNative(wrapper.getNativePtr());
        if (tapListener != null) {
            tapListener.release();
        }
        tapListener = wrapper;
    }

    private native void setTapListenerNative(long listenerPtr);

    @Override
    public final void setDragListener(final MapObjectDragListener aListener) {
        // Same create, set, then release order as the tap listener.
        ListenerWrapper<MapObjectDragListener> wrapper = parent.getRoot().createDragListener(aListener);
        setDragListenerNative(wrapper.getNativePtr());
        if (dragListener != null) {
            dragListener.release();
        }
        dragListener = wrapper;
    }

    private native void setDragListenerNative(long listenerPtr);

    @Override
    public final native void setDraggability(boolean aValue);

    @Override
    public final native boolean getDraggability();

    @Override
    public final native void setVisibility(final boolean aValue);

    @Override
    public final native boolean getVisibility();

    @Override
    public final native void setZIndex(final int aZIndex);

    @Override
    public final native int getZIndex();

    @Override
    public final native GeoBounds getBounds();
};
