// Stand-in for the map SDK's ru.yandex.maps.FeedListener, the base of feed listeners.
package ru.yandex.maps;

public interface FeedListener<T extends Feed<?>> {
}
