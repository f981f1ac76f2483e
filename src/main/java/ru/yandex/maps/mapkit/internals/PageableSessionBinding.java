/*
 * Adds native next-page fetching to a search session binding, which is built from a session
 * pointer and a listener pointer.
 */
package ru.yandex.maps.mapkit.internals;

import ru.yandex.maps.mapkit.search.PageableSession;

public class PageableSessionBinding extends SessionBinding implements PageableSession {
    public PageableSessionBinding(long aPtr, long aListenerPtr) {
        super(aPtr, aListenerPtr);
    }

    @Override
    public native void fetchNextPage();
}
