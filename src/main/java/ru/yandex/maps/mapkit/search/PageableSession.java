package ru.yandex.maps.mapkit.search;

/**
 * A Session that can ask for further pages of the same search.
 */
public interface PageableSession extends Session {

    /**
     * Submit next page request for given session.
     */
    void fetchNextPage();

}
