// Stand-in for the map SDK's ru.yandex.core.HttpObjectPool: a bounded pool of reusable objects guarded by a monitor.
package ru.yandex.core;

import java.util.ArrayDeque;

public class HttpObjectPool<T> {
    private final Object monitor;
    private final HttpObjectPoolFactory<T> factory;
    private final int capacity;
    private final ArrayDeque<T> free = new ArrayDeque<T>();

    public HttpObjectPool(Object monitor, HttpObjectPoolFactory<T> factory, int capacity) {
        this.monitor = monitor;
        this.factory = factory;
        this.capacity = capacity;
    }

    public T obtain() {
        synchronized (monitor) {
            T t = free.poll();
            return t != null ? t : factory.newObject();
        }
    }

    public void recycle(T object) {
        if (object == null) return;
        synchronized (monitor) {
            if (free.size() < capacity) free.push(object);
        }
    }
}
