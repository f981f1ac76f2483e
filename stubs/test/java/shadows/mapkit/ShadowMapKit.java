// Stand-in for the native side of ru.yandex.maps.mapkit.MapKit (libYandexMapKitJni): engine and location manager
// handles, and the engine's storage (the tiles its maps have shown, kept until erased; see Engine).
package shadows.mapkit;

import java.lang.reflect.Method;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.maps.mapkit.MapKit;
import ru.yandex.maps.runtime.init.InitErrorListener;

@Implements(value = MapKit.class, isInAndroidSdk = false)
public class ShadowMapKit {
    @Implementation
    protected static long createInitErrorListenerNative(InitErrorListener listener) {
        Engine.checkProcess();
        return Engine.put(listener);
    }

    @Implementation
    protected static long createNative(String appId, String appVersion, String systemLocale, String appLocale,
                                       long initErrorListenerPtr) {
        Engine.checkProcess();
        return Engine.put(appId);
    }

    @Implementation
    protected long createLocationManagerNative() {
        Engine.checkProcess();
        return Engine.put(new Engine.LocationState());
    }

    @Implementation
    protected static long createStorageSizeListenerNative(
            @ClassName("ru.yandex.maps.mapkit.MapKit$StorageSizeListenerWrapper") Object listener) {
        return Engine.put(listener);
    }

    @Implementation
    protected static long createStorageEraseListenerNative(
            @ClassName("ru.yandex.maps.mapkit.MapKit$StorageEraseListenerWrapper") Object listener) {
        return Engine.put(listener);
    }

    @Implementation
    protected void requestStorageSizeNative(long listenerPtr) {
        answer(listenerPtr, "onSizeCalculated", Engine.storageSize());
    }

    @Implementation
    protected void requestStorageEraseNative(long listenerPtr) {
        Engine.eraseStorage();
        answer(listenerPtr, "onErased");
    }

    /** Calls the wrapper's callback later on the main looper, as the engine answers asynchronously. */
    private static void answer(long listenerPtr, final String callback, final Object... args) {
        final Object wrapper = Engine.get(listenerPtr);
        if (wrapper == null) return;
        Engine.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Method m : wrapper.getClass().getDeclaredMethods()) {
                    if (!m.getName().equals(callback)) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(wrapper, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
