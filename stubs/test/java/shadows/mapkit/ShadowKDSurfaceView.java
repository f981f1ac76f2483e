// Stand-in for the native side of ru.yandex.core.KDSurfaceView: touches go to the view's gesture recognizer
// (drag pans, pinch zooms, a tap reaches the map object there or the map's InputListener, a long press onLongTap).
package shadows.mapkit;

import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import ru.yandex.core.KDSurfaceView;

@Implements(value = KDSurfaceView.class, isInAndroidSdk = false)
public class ShadowKDSurfaceView extends ShadowView {
    @Implementation
    protected static boolean onTouchNative(long gestureRecognizer, MotionEvent event) {
        Engine.GestureState g = Engine.get(gestureRecognizer, Engine.GestureState.class);
        return g == null || g.onTouch(event);
    }
}
