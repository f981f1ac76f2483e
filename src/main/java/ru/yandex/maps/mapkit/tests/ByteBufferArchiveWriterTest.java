/*
 * Checks that ByteBufferArchiveWriter keeps every byte when more is written than the first
 * constructor argument, 4, would suggest.
 */
package ru.yandex.maps.mapkit.tests;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import junit.framework.TestCase;

import ru.yandex.maps.mapkit.internals.ByteBufferArchiveWriter;

public class ByteBufferArchiveWriterTest extends TestCase {
    /**
     * Reads from index 0 up to the current position and compares each byte with the expected list
     * masked to eight bits.
     */
    private static void assertBuffer(final ByteBuffer aBuffer, final int... aExpected) {
        final byte[] actual = new byte[aBuffer.position()];
        ((Buffer) aBuffer).position(0);
        aBuffer.get(actual);
        assertEquals(aExpected.length, actual.length);
        for (int i = 0; i < actual.length; ++i) {
            assertEquals((byte)(aExpected[i] & 0xff), actual[i]);
        }
    }

    public void testWriteOverCapacity() {
        final ByteBufferArchiveWriter w = new ByteBufferArchiveWriter(4, false);
        w.add(1);
        w.add(2);

        final ByteBuffer b = w.getBuffer();
        // Two ints, 8 bytes, are expected in order even though 4 was passed to the constructor.
        assertBuffer(b, 1, 0, 0, 0, 2, 0, 0, 0);
    }
}
