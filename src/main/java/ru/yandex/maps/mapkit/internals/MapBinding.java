/*
 * Java face of a native map. The constructor fetches native pointers for the map object tree, the
 * camera updater and the camera model and wraps each in its binding, and enums travel as ordinals.
 * The input and map-view listener fields always hold a wrapper, starting with one for null, so the
 * setters and dispose can release the current wrapper without a null check.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.CameraModel;
import ru.yandex.maps.mapkit.CameraUpdater;
import ru.yandex.maps.mapkit.Disposable;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.Map;
import ru.yandex.maps.mapkit.MapObjectCollection;
import ru.yandex.maps.mapkit.MapType;
import ru.yandex.maps.mapkit.MapViewListener;
import ru.yandex.maps.mapkit.NightMode;

public class MapBinding extends NativeObject implements Map, Disposable {

    /**
     * Cached once because each values() call returns a new array; decoding indexes into this
     * array.
     */
    private static MapType[] mapTypeValues = MapType.values();
    private static NightMode[] nightModeValues = NightMode.values();

    private final ListenerManager<InputListener> inputListenerManager
            = new ListenerManager<InputListener>() {
        @Override
        protected long createNative(InputListener aListener) {
            return createInputListener(aListener);
        }
    };

    private final ListenerManager<MapViewListener> mapViewListenerManager
            = new ListenerManager<MapViewListener>() {
        @Override
        protected long createNative(MapViewListener aListener) {
            return createMapViewListener(aListener);
        }
    };

    private ListenerWrapper<InputListener> inputListener = null;
    private ListenerWrapper<MapViewListener> mapViewListener = null;

    private final MapObjectCollectionRootBinding objects;
    private final CameraUpdater cameraUpdater;
    private final CameraModel cameraModel;

    public MapBinding(long aPtr) {
        super(aPtr);
        // These child bindings are created once, and the getters below return the same objects
        // every time.
        objects = new MapObjectCollectionRootBinding(getMapObjectsNative());
        cameraUpdater = new CameraUpdaterBinding(getCameraUpdaterNative());
        cameraModel = new CameraModelBinding(getCameraModelNative());

        // Wrapping null yields pointer 0 and no native listener, which gives the field a starting
        // value that can be released.
        inputListener = inputListenerManager.wrap(null);
        mapViewListener = mapViewListenerManager.wrap(null);
    }

    @Override
    public void dispose() {
        objects.dispose();
        inputListener.release();
        mapViewListener.release();
    }

    @Override
    public CameraModel getCameraModel() {
        return cameraModel;
    }

    @Override
    public CameraUpdater getCameraUpdater() {
        return cameraUpdater;
    }

    @Override
    public void setMapType(MapType aType) {
        setMapTypeNative(convertMapTypeToInt(aType));
    }

    private native void setMapTypeNative(int aType);

    @Override
    public MapType getMapType() {
        return convertIntToMapType(getMapTypeNative());
    }

    private native int getMapTypeNative();

    @Override
    public void setNightMode(NightMode aType) {
        setNightModeNative(convertNightModeToInt(aType));
    }

    private native void setNightModeNative(int aType);

    @Override
    public NightMode getNightMode() {
        return convertIntToNightMode(getNightModeNative());
    }

    private native int getNightModeNative();

    @Override
    public void setInputListener(InputListener aListener) {
        // Release comes before wrap. If the listener already set is passed again with one use, its
        // native object is freed and wrap then creates a new one, so the pointer handed to native
        // code changes.
        inputListener.release();
        inputListener = inputListenerManager.wrap(aListener);
        setInputListenerNative(inputListener.getNativePtr());
    }

    private native void setInputListenerNative(long aListenerPtr);

    @Override
    public void setMapViewListener(MapViewListener aListener) {
        // Same release-then-wrap order as the input listener, with the same effect when the
        // current listener is passed again.
        mapViewListener.release();
        mapViewListener = mapViewListenerManager.wrap(aListener);
        setMapViewListenerNative(mapViewListener.getNativePtr());
    }

    private native void setMapViewListenerNative(long aListenerPtr);

    @Override
    public MapObjectCollection getMapObjects() {
        return objects;
    }

    private native long getMapObjectsNative();
    private native long getCameraUpdaterNative();
    private native long getCameraModelNative();

    private static native long createInputListener(InputListener aListener);
    private static native long createMapViewListener(MapViewListener aListener);

    private static int convertMapTypeToInt(MapType aType) {
        return aType.ordinal();
    }

    private static MapType convertIntToMapType(int aType) {
        // The native value is used as an index, so an unknown value throws
        // ArrayIndexOutOfBoundsException, and both sides must share the constant order.
        return mapTypeValues[aType];
    }

    private static int convertNightModeToInt(NightMode aType) {
        return aType.ordinal();
    }

    private static NightMode convertIntToNightMode(int aType) {
        return nightModeValues[aType];
    }
}
