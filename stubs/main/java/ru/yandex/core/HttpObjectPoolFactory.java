// Stand-in for the map SDK's ru.yandex.core.HttpObjectPoolFactory: makes the objects an HttpObjectPool hands out.
package ru.yandex.core;

public interface HttpObjectPoolFactory<T> {
    T newObject();
}
