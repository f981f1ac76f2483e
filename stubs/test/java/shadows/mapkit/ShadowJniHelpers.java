// Stand-in for the native side of ru.yandex.maps.mapkit.internals.JniHelpers: frees listener handles.
package shadows.mapkit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.maps.mapkit.internals.JniHelpers;

@Implements(value = JniHelpers.class, isInAndroidSdk = false)
public class ShadowJniHelpers {
    @Implementation
    protected static void releaseInterface(long nativePtr) {
        if (nativePtr != 0) Engine.release(nativePtr);
    }
}
