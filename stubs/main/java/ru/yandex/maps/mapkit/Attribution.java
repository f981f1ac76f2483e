// Stand-in for the map SDK's ru.yandex.maps.mapkit.Attribution: where a search result's data comes from.
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Attribution {
    private Attribution() {}

    /** The attribution's link, read from the engine's archive (no fields are used). */
    public static final class Link extends Serializable {
        public Link() {}

        @Override
        public void serialize(Archive archive) {}
    }
}
