// Stand-in for the map SDK's ru.yandex.core.CoreApplication (the engine's process-wide core: app context,
// main-thread handler, events to the engine). The engine itself is replaced by Robolectric shadows.
package ru.yandex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class CoreApplication {
    private static Context context;
    private static Handler mainThreadHandler;

    private CoreApplication() {}

    public static synchronized void initOnce(String appId, Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static synchronized Handler getMainThreadHandler() {
        if (mainThreadHandler == null) mainThreadHandler = new Handler(Looper.getMainLooper());
        return mainThreadHandler;
    }

    /** Events (view pause/resume, memory warning, location) for the engine; the stand-in engine needs none. */
    public static void sendEvent(long handle, int event, int... args) {
    }
}
