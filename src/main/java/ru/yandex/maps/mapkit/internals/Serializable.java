/*
 * Parcelable base for value types that write themselves once, through one Archive-driven serialize
 * method. writeToParcel runs serialize against a writing archive and stores the resulting bytes in
 * the parcel with a length prefix. The nested Creator does the reverse: it reads the length and
 * the bytes, wraps them in a reading archive and asks it for a struct of the stored class. Each
 * subclass must expose a Creator built with its own class.
 */
package ru.yandex.maps.mapkit.internals;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public abstract class Serializable implements Parcelable {
    public static final Parcelable.Creator<Serializable> CREATOR = null;

    public static final class Creator<T extends Serializable> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public Creator(Class<T> aType) {
            type = aType;
        }

        /**
         * The leading int sizes the array before readByteArray, which needs an array whose length
         * matches the length written by writeByteArray.
         */
        @Override
        public T createFromParcel(Parcel aSource) {
            int size = aSource.readInt();
            byte[] data = new byte[size];
            aSource.readByteArray(data);

            ByteBufferArchiveReader archive = new ByteBufferArchiveReader(ByteBuffer.wrap(data));

            // Passing null with the class lets the reading archive build the result from the bytes
            // alone.
            return archive.addStruct(null, type);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int aSize) {
            return (T[]) Array.newInstance(type, aSize);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel aDest, int aFlags) {
        ByteBufferArchiveWriter archive = new ByteBufferArchiveWriter(false);
        serialize(archive);

        byte[] data = archive.getBuffer().array();

        aDest.writeInt(data.length);
        aDest.writeByteArray(data);
    }

    public abstract void serialize(Archive aArchive);
}
