/*
 * Starts native searches: text search inside a bounding window or around a centre point, lookup by
 * object id, reverse search, and a what's-here query at a point and zoom. Each method builds a
 * native listener peer straight from the caller's SearchListener, starts the native request, and
 * returns a session binding that receives both the session pointer and the listener pointer. No
 * ListenerManager is involved here, and zero stands for a missing listener.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.search.PageableSession;
import ru.yandex.maps.mapkit.search.RepeatableSession;
import ru.yandex.maps.mapkit.search.SearchListener;
import ru.yandex.maps.mapkit.search.SearchManager;
import ru.yandex.maps.mapkit.search.SearchOptions;
import ru.yandex.maps.mapkit.search.Session;

public class SearchManagerBinding extends NativeObject implements SearchManager {
    public SearchManagerBinding(long aPtr) {
        super(aPtr);
    }

    /**
     * Releases the manager's native side and zeroes its pointer. Sessions already returned hold
     * their own session and listener pointers.
     */
    @Override
    public void dispose() {
        releaseNative();
        resetNative();
    }

    @Override
    protected void finalize() {
        checkReleasedOnFinalize();
    }

    @Override
    public RepeatableSession submit(String aText, GeoBounds aSearchWindow, SearchOptions aSearchOptions,
                                    SearchListener aListener) {
        // A null listener yields pointer 0, which both the native submit and the session binding
        // receive in place of a peer.
        final long listenerPtr = (aListener == null) ? 0: createSearchListenerNative(aListener);
        // The search window and options are serialized together into one buffer, and the text is
        // passed separately.
        final long session = submitNative(JniHelpers.serialize(aSearchWindow, aSearchOptions), aText,
                                          listenerPtr);
        // Text searches return a repeatable session, which adds resubmit to the paging it
        // inherits.
        return new RepeatableSessionBinding(session, listenerPtr);
    }

    @Override
    public RepeatableSession submit(String aText, GeoPoint aCenter, SearchOptions aSearchOptions,
                                    SearchListener aListener) {
        final long listenerPtr = (aListener == null) ? 0: createSearchListenerNative(aListener);
        // This is the centre-point variant: the point and options share one buffer, just as the
        // window and options do above.
        final long session = submitNative2(JniHelpers.serialize(aCenter, aSearchOptions), aText,
                                           listenerPtr);
        return new RepeatableSessionBinding(session, listenerPtr);
    }

    @Override
    public Session searchByOid(String aOid, int aSnippets, SearchListener aListener) {
        // Lookup by object id returns a plain session, which has no paging or resubmit. aSnippets
        // is passed to native code unchanged.
        final long listenerPtr = (aListener == null) ? 0: createSearchListenerNative(aListener);
        final long session = searchByOidNative(aOid, aSnippets, listenerPtr);
        return new SessionBinding(session, listenerPtr);
    }

    @Override
    public PageableSession reverseSearch(GeoPoint aPoint, SearchListener aListener) {
        final long listenerPtr = (aListener == null) ? 0: createSearchListenerNative(aListener);
        // Only the point's latitude and longitude are sent. A null point throws
        // NullPointerException before the native call.
        final long session = reverseSearchNative(aPoint.getLatitude(), aPoint.getLongitude(),
                                                 listenerPtr);
        return new PageableSessionBinding(session, listenerPtr);
    }

    @Override
    public PageableSession whatsHere(GeoPoint aPoint, int aZoom, SearchListener aListener) {
        final long listenerPtr = (aListener == null) ? 0: createSearchListenerNative(aListener);
        // What's-here adds a zoom level to the point and, like reverse search, returns a pageable
        // session.
        final long session =
            whatsHereNative(aPoint.getLatitude(), aPoint.getLongitude(), aZoom, listenerPtr);
        return new PageableSessionBinding(session, listenerPtr);
    }

    private static native long createSearchListenerNative(SearchListener aListener);
    private native void releaseNative();
    private native long submitNative(ByteBuffer aSearchWindow, String aText, long aListenerPtr);
    private native long submitNative2(ByteBuffer aCenter, String aText, long aListenerPtr);
    private native long searchByOidNative(String aOid, int aSnippets, long aListenerPtr);
    private native long reverseSearchNative(double aLatitude, double aLongitude, long aListenerPtr);
    private native long whatsHereNative(double aLatitude, double aLongitude, int aZoom, long aListenerPtr);
}
