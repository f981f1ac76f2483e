// Stand-in for the map SDK's ru.yandex.maps.Feed: one page of feed entries of one type.
package ru.yandex.maps;

public abstract class Feed<T extends FeedEntry> {
    protected abstract Class<T> getEntryType();
}
