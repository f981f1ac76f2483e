// Stand-in for the map SDK's ru.yandex.maps.FeedSession: a paged feed request.
package ru.yandex.maps;

import ru.yandex.maps.mapkit.Disposable;

public interface FeedSession extends Disposable {
    void fetchNextPage();

    boolean hasNextPage();
}
