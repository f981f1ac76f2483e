/*
 * Static factories that native code calls to build Java values: points, ARGB bitmaps from raw
 * pixel bytes, enums by ordinal, and strings, structs or lists decoded from serialized buffers
 * through ByteBufferArchiveReader. Each method works only on its arguments and keeps no state
 * between calls.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import ru.yandex.maps.mapkit.geometry.GeoPoint;

/**
 * This class provides methods that are used by native code to create
 * java objects. Parameter order must match the JNI side.
 * */

public final class JavaObjectCreator {

    public static GeoPoint createGeoPoint(double aLatitude, double aLongitude) { 
        return new GeoPoint(aLatitude, aLongitude); 
    }

    public static Point createPoint(int aX, int aY) {
        return new Point(aX, aY);
    }

    public static PointF createPointF(float aX, float aY) {
        return new PointF(aX, aY);
    }

    public static Bitmap createBitmap(ByteBuffer aData, int aSize, int aWidth, int aHeight, int aBpp) {
        final byte[] result = new byte[aSize];
        // Copies aSize bytes from the buffer's position and advances that position, so the buffer
        // must have at least that many bytes remaining.
        aData.get(result);

        // Bits per pixel become bytes per pixel: 8 gives 1 (grey), 24 gives 3 (RGB) and 32 gives 4
        // (RGBA), while 16 gives 2 and is rejected.
        final int pixelSize = aBpp >> 3;
        if (pixelSize != 1 && pixelSize != 3 && pixelSize != 4) {
            throw new RuntimeException(String.format("unexpected image format! [bpp = %d]", aBpp));
        }

        // Trailing bytes that don't fill a whole pixel are ignored; for example, 24 bpp with aSize
        // 12 gives 4 pixels.
        final int[] pixels = new int[aSize / pixelSize];
        int offset = 0;
        for (int i = 0; i < pixels.length; ++i) {
            int alpha = 0xff;

            final byte red;
            final byte green;
            final byte blue;

            if (pixelSize == 1) {
                final byte grey = result[offset++];
                red = grey;
                green = grey;
                blue = grey;
            }
            else {
                red = result[offset++];
                green = result[offset++];
                blue = result[offset++];
                if (pixelSize == 4) {
                    alpha = 0xff & result[offset++];
                }
            }
            // Masking with 0xff undoes the sign extension of Java bytes, so a byte of -1 becomes
            // 0xFF instead of filling the upper bits. For example, RGB bytes 10, 20, 30 give
            // 0xFF0A141E.
            pixels[i] = (0xff & alpha) << 24 | (0xff & red) << 16 | (0xff & green) << 8 | (0xff & blue);
        }
        return Bitmap.createBitmap(pixels, aWidth, aHeight, Bitmap.Config.ARGB_8888);
    }

    public static ArrayList<String> createArrayString(ByteBuffer aData) {
        ByteBufferArchiveReader reader = new ByteBufferArchiveReader(aData);
        ArrayList<String> result = reader.addListString(null);
        return result;
    }

    public static <T extends Enum<T>> T createJavaEnum(Class<T> aType, int aValue) {
        // The int is the constant's ordinal, so the native side must use the same constant order,
        // and an out-of-range value throws ArrayIndexOutOfBoundsException.
        return aType.getEnumConstants()[aValue];
    }

    public static Serializable createJavaObject(Class<? extends Serializable> aType, ByteBuffer aData) {
        ByteBufferArchiveReader reader = new ByteBufferArchiveReader(aData);
        return reader.addStruct(null, aType);
    }

    public static ArrayList<? extends Serializable> createArrayJavaObject(Class<? extends Serializable> aType, ByteBuffer aData) {
        ByteBufferArchiveReader reader = new ByteBufferArchiveReader(aData);
        return reader.addList(null, aType);
    }

    public static ByteBuffer cloneByteBuffer(ByteBuffer aData) {
        final ByteBuffer result = ByteBuffer.allocate(aData.capacity());
        // Copies the bytes between aData's position and limit and advances aData's position. The
        // flip then sets the copy's limit to the number of bytes copied and its position to zero.
        result.put(aData);
        ((Buffer) result).flip();
        return result;
    }
}
