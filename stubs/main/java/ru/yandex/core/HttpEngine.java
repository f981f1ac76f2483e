// Stand-in for the map SDK's ru.yandex.core.HttpEngine: runs the engine's HTTP connections off the main thread.
package ru.yandex.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpEngine {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpEngine() {}

    public static void start(AbstractSyncConnection connection) {
        executor.execute(connection);
    }
}
