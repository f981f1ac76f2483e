// Stand-in for the native side of ru.yandex.core.KDView: a view's gesture recognizer.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import ru.yandex.core.KDView;

@Implements(value = KDView.class, isInAndroidSdk = false)
public class ShadowKDView extends ShadowViewGroup {
    @Implementation
    protected static long initGestureRecognizers(long coreView, int gestureDispatcherConfig) {
        return Engine.put(new Engine.GestureState(coreView));
    }

    @Implementation
    protected static void shutdownGestureRecognizers(long gestureRecognizer) {
        Engine.release(gestureRecognizer);
    }
}
