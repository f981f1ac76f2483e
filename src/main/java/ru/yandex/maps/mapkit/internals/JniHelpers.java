/*
 * Helpers shared by the bindings: packing Serializable values into a ByteBuffer for native calls,
 * argument checks, and releasing native interface pointers. Its static initializer registers the
 * search metadata classes under their native names in KnownClasses, so lookups for those names
 * resolve only after this class has been initialized.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import ru.yandex.maps.mapkit.search.BusinessListObjectMetadata;
import ru.yandex.maps.mapkit.search.BusinessObjectMetadata;
import ru.yandex.maps.mapkit.search.BusinessPhotosObjectMetadata;
import ru.yandex.maps.mapkit.search.BusinessRatingObjectMetadata;
import ru.yandex.maps.mapkit.search.MasstransitObjectMetadata;
import ru.yandex.maps.mapkit.search.ToponymObjectMetadata;

public class JniHelpers {

    public static native void releaseInterface(long nativePtr);

    public static ByteBuffer serialize(Serializable... aParams) {
        ByteBufferArchiveWriter archive = new ByteBufferArchiveWriter(true);
        // All parameters go into one archive in argument order, so the native reader must read
        // them in that same order.
        for (Serializable param: aParams) {
            param.serialize(archive);
        }
        return archive.getBuffer();
    }

    public static ByteBuffer serialize(ArrayList<? extends Serializable> aList) {
        ByteBufferArchiveWriter archive = new ByteBufferArchiveWriter(true);
        archive.addList(aList, null);
        return archive.getBuffer();
    }

    public static void checkNotNull(Object aObject) {
        if (aObject == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
    }

    public static void checkPositive(int aValue) {
        // Zero passes; only negative values are rejected.
        if (aValue < 0) {
            throw new IllegalArgumentException("Argument cannot be negative");
        }
    }

    static {
        // Each native name maps to one Java class, and registering a name again replaces its
        // class.
        KnownClasses.registerType(ToponymObjectMetadata.class, "Search::ToponymObjectMetadata");
        KnownClasses.registerType(BusinessObjectMetadata.class, "Search::BusinessObjectMetadata");
        KnownClasses.registerType(BusinessRatingObjectMetadata.class, "Search::BusinessRatingObjectMetadata");
        KnownClasses.registerType(BusinessPhotosObjectMetadata.class, "Search::BusinessPhotosObjectMetadata");
        KnownClasses.registerType(BusinessListObjectMetadata.class, "Search::BusinessListObjectMetadata");
        KnownClasses.registerType(MasstransitObjectMetadata.class, "Search::MasstransitObjectMetadata");
    }
}
