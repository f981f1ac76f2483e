// Stand-in for the native side of ru.yandex.maps.mapkit.MapView: core view and map handles.
package shadows.mapkit;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.core.KDView;
import ru.yandex.maps.mapkit.MapKit;
import ru.yandex.maps.mapkit.MapView;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowKDView {
    @Implementation
    protected static long createCoreViewNative(MapKit mapkit) {
        Engine.checkProcess();
        return Engine.put(new Engine.CoreViewState());
    }

    @Implementation
    protected static long deleteCoreViewNative(long coreView) {
        Object o = Engine.release(coreView);
        if (o instanceof Engine.CoreViewState && ((Engine.CoreViewState) o).map != null) {
            ((Engine.CoreViewState) o).map.destroy();
        }
        return 0;
    }

    @Implementation
    protected long getMapNative() {
        Engine.MapState map = new Engine.MapState(realView);
        Engine.CoreViewState core = Engine.get(coreViewOf((MapView) realView), Engine.CoreViewState.class);
        if (core != null) core.map = map;
        return Engine.put(map);
    }

    private static long coreViewOf(MapView view) {
        try {
            Method m = KDView.class.getDeclaredMethod("getCoreView");
            m.setAccessible(true);
            return (Long) m.invoke(view);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
