// Stand-in for the native side of ru.yandex.maps.mapkit.internals.MapObjectBinding: a map object's common state.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.internals.MapObjectBinding;

@Implements(value = MapObjectBinding.class, isInAndroidSdk = false)
public class ShadowMapObjectBinding {
    @RealObject private MapObjectBinding realObject;

    long handle() {
        return Engine.ptrOf(realObject);
    }

    Engine.ObjectState state() {
        Engine.ObjectState s = Engine.get(handle(), Engine.ObjectState.class);
        if (s == null) throw new IllegalStateException("map object " + handle() + " was removed");
        return s;
    }

    @Implementation
    protected void setTapListenerNative(long listenerPtr) {
        state().tapListener = listenerPtr;
    }

    @Implementation
    protected void setZIndex(int zIndex) {
        state().zIndex = zIndex;
    }

    @Implementation
    protected int getZIndex() {
        return state().zIndex;
    }

    @Implementation
    protected void setVisibility(boolean visible) {
        state().visible = visible;
    }

    @Implementation
    protected boolean getVisibility() {
        return state().visible;
    }

    @Implementation
    protected void setDraggability(boolean draggable) {
        state().draggable = draggable;
    }

    @Implementation
    protected boolean getDraggability() {
        return state().draggable;
    }

    @Implementation
    protected GeoBounds getBounds() {
        return state().bounds();
    }
}
