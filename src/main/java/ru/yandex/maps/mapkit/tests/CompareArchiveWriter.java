/*
 * An ArchiveWriter that stores nothing: each write compares its bytes against the next bytes of a
 * given buffer and throws on the first difference. The buffer is rewound at construction and
 * advances with every write, so serializing an object through this writer checks it byte for byte
 * against existing data. checkIsFinished is meant to be called afterwards to require that every
 * byte was matched.
 */
package ru.yandex.maps.mapkit.tests;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.internals.ArchiveWriter;
import ru.yandex.maps.mapkit.internals.Serializable;

public class CompareArchiveWriter extends ArchiveWriter {
    private ByteBuffer actual;

    public CompareArchiveWriter(final ByteBuffer aActual, final Class<? extends Serializable> aType) {
        actual = aActual;
        ((Buffer) actual).position(0);
    }

    /**
     * Renders the expected and actual bytes as hex strings. Arrays of at most 12 bytes are shown
     * whole; longer ones show up to 3 bytes starting at the mismatch, with "..." before and after
     * when bytes are left out. For example, a 20-byte array with a mismatch at 5 shows "... 05-th
     * to 07-th bytes ...".
     */
    private static String formatDiff(final byte[] aExpected, final byte[] aActual, final int aPosition) {
        String expected = "";
        String actual = "";
        int index = 0;
        int count = aExpected.length;

        if (aExpected.length > 12) {
            index = aPosition;
            // The Math.min keeps the window inside the array when the mismatch is in the last two
            // bytes.
            count = Math.min(3, aExpected.length - aPosition);
        }

        if (index > 0) {
            expected = "...";
            actual = "...";
        }

        for (int i = 0; i < count; ++i) {
            if (expected.length() > 0) {
                expected += " ";
            }
            if (actual.length() > 0) {
                actual += " ";
            }
            expected += String.format("%02x", aExpected[index + i]);
            actual += String.format("%02x", aActual[index + i]);
        }

        if (index + count < aExpected.length) {
            expected += " ...";
            actual += " ...";
        }

        return expected + " != " + actual;
    }

    @Override
    protected void write(final byte[] aData) {
        final byte[] actualData = new byte[aData.length];
        // The compare buffer advances by the length of each write; if fewer bytes remain, get
        // throws before any comparison is made.
        actual.get(actualData);

        for (int i = 0; i < aData.length; ++i) {
            if (aData[i] != actualData[i]) {
                throw new RuntimeException(CompareArchiveWriter.formatDiff(aData, actualData, i));
            }
        }
    }

    public void checkIsFinished() {
        // Capacity, not limit, is the end mark, so the whole backing buffer must have been
        // matched.
        if (actual.position() != actual.capacity()) {
            throw new RuntimeException(String.format("Unsed data: %d/%d", actual.position(), actual.capacity()));
        }
    }
}
