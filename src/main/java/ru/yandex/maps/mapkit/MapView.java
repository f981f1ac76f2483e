/*
 * Android view that hosts the map. Creating it acquires the shared MapKit, installs a provider
 * that builds native core views from that MapKit, runs the base view's native setup, and wraps the
 * native map in the MapBinding returned by getMap. destroyNative undoes these steps in reverse
 * order, releasing MapKit last. In the layout editor nothing native is created.
 */
package ru.yandex.maps.mapkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import ru.yandex.core.KDView;
import ru.yandex.maps.mapkit.internals.MapBinding;

public class MapView extends KDView {

    public MapView(Context context) {
        super(context);
        createNative();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createNative();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createNative();
    }

    @Override
    protected void createNative() {
        // The guard means a second call neither acquires MapKit again nor replaces the binding.
        if (isInEditMode() || (map != null)) {
            return;
        }

        // The provider is installed before super.createNative, so it is in place when the base
        // view builds its native side.
        mapkit = MapKit.acquire(getContext());
        setCoreViewProvider(new CoreViewProviderImpl(mapkit));

        super.createNative();
        map = new MapBinding(getMapNative());
    }

    @Override
    protected void destroyNative() {
        // The binding is disposed before super.destroyNative tears down the core view, and MapKit
        // is released only after both.
        if (map != null) {
            map.dispose();
            map = null;
        }

        super.destroyNative();
        if (mapkit != null) {
            mapkit.release();
            mapkit = null;
        }
    }

    public final Map getMap() {
        return map;
    }

    protected long getNativePtr() {
        return getCoreView();
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected final int getGestureDispatcherConfig() {
        String model = Build.MODEL.toLowerCase();
        // These devices get a different gesture dispatcher configuration
        if (model.equals("htc desire") || model.equals("nexus one")
                || model.equals("htc legend")) {
            return 3;
        }
        return 1;
    }

    private native long getMapNative();

    /**
     * Creates and deletes native core views for the MapKit it was given.
     */
    private static class CoreViewProviderImpl implements CoreViewProvider {
        public CoreViewProviderImpl(MapKit aMapkit) {
            mapkit = aMapkit;
        }

        public long createCoreView() {
            return createCoreViewNative(mapkit);
        }

        public void deleteCoreView(long aCoreView) {
            deleteCoreViewNative(aCoreView);
        }

        private MapKit mapkit;
    }

    private native static long createCoreViewNative(MapKit aMapkit);

    private native static long deleteCoreViewNative(long aCoreView);

    private MapKit mapkit;
    private MapBinding map = null;
}
