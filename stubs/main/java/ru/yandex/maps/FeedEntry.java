// Stand-in for the map SDK's ru.yandex.maps.FeedEntry: the serializable base of feed entries (no fields of its own).
package ru.yandex.maps;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public class FeedEntry extends Serializable {
    @Override
    public void serialize(Archive archive) {
    }
}
