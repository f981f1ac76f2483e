/*
 * Lets a running search be repeated, either with a new search window or with new filters, sort
 * type and sort origin. Both forms serialize their arguments into a ByteBuffer before making a
 * single native call, and paging comes from the parent class.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.search.BusinessFilter;
import ru.yandex.maps.mapkit.search.RepeatableSession;
import ru.yandex.maps.mapkit.search.SearchMetadata;

public class RepeatableSessionBinding extends PageableSessionBinding implements RepeatableSession {
    public RepeatableSessionBinding(final long aPtr, final long aListenerPtr) {
        super(aPtr, aListenerPtr);
    }

    @Override
    public void resubmit(final GeoBounds aSearchWindow) {
        resubmitNative(JniHelpers.serialize(aSearchWindow));
    }

    private native void resubmitNative(ByteBuffer aSearchWindow);

    @Override
    public void resubmit(final ArrayList<BusinessFilter> aFilters, final SearchMetadata.SortType aSortType, final GeoPoint aSortOrigin) {
        // Fields are written in a fixed order: filters, then sort type, then sort origin, each
        // through an optional writer. The finished buffer is passed to native code in one call.
        final ByteBufferArchiveWriter ar = new ByteBufferArchiveWriter(true);
        ar.addOptionalList(aFilters, null);
        ar.addOptionalEnum(aSortType, SearchMetadata.SortType.class);
        ar.addOptionalStruct(aSortOrigin, GeoPoint.class);
        resubmitNative2(ar.getBuffer());
    }

    private native void resubmitNative2(ByteBuffer aBuffer);
}
