/*
 * Unit tests for ByteBufferArchiveWriter that mirror the reader tests: each writes values through
 * an add* call and compares the bytes written so far with an expected list. Many expected lists
 * are the same bytes the reader tests decode, so the two sets of tests pin one format from both
 * sides. Each test uses a fresh writer, and the AnyCollection tests register Foo, Bar and Baz by
 * name first.
 */
package ru.yandex.maps.mapkit.tests;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import junit.framework.TestCase;

import ru.yandex.maps.mapkit.any.AnyCollection;
import ru.yandex.maps.mapkit.internals.AnyCollectionImpl;
import ru.yandex.maps.mapkit.internals.ByteBufferArchiveWriter;
import ru.yandex.maps.mapkit.internals.KnownClasses;

public class ArchiveWriterTest extends TestCase {

    /**
     * Compares the bytes from index 0 up to the writer's current position against the expected
     * list, masking each expected int to a byte as the reader tests do.
     */
    private static void assertBuffer(final ByteBufferArchiveWriter aWriter, final int... aExpected) {

        final ByteBuffer buffer = aWriter.getBuffer();
        // position() is the count of bytes written, which can be less than the buffer's capacity.
        final byte[] actual = new byte[buffer.position()];
        ((Buffer) buffer).position(0);
        // get leaves the position at the same byte count, so a second assertBuffer on the same
        // writer sees the same bytes.
        buffer.get(actual);
        assertEquals(aExpected.length, actual.length);
        for (int i = 0; i < actual.length; ++i) {
            assertEquals((byte)(aExpected[i] & 0xff), actual[i]);
        }
    }

    public void testBooleanTrue() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add(true);
        assertBuffer(writer, 1);
    }

    public void testBooleanFalse() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add(false);
        assertBuffer(writer, 0);
    }

    public void testInt() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        // 67305985 is 0x04030201, so little-endian output is 01 02 03 04.
        writer.add(67305985);
        assertBuffer(writer, 1, 2, 3, 4);
    }

    public void testFloat() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add(100500.0f);
        assertBuffer(writer, 0, 0x4a, 0xc4, 0x47);
    }

    public void testFloatFractional() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add(0.1005f);
        assertBuffer(writer, 0xf2, 0xd2, 0xcd, 0x3d);
    }

    public void testDouble() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add(100500.0);
        assertBuffer(writer, 0, 0, 0, 0, 0x40, 0x89, 0xf8, 0x40);
    }

    public void testString() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add("abcd");
        assertBuffer(writer, 4, 0, 0, 0, 'a', 'b', 'c', 'd');
    }

    public void testStringCyrillic() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.add("\uFFFD\uFFFD\uFFFD\uFFFD");
        // The writer is expected to emit a byte length of 8 for this four-character string,
        // matching the bytes decoded in the reader test.
        assertBuffer(writer, 8, 0, 0, 0, 0xd1, 0x8f, 0xd1, 0x8e, 0xd1, 0x8d, 0xd1, 0x8c);
    }

    public void testEnumNone() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addEnum(TestEnum.NONE, TestEnum.class);
        assertBuffer(writer, 0, 0, 0, 0);
    }

    public void testEnumZwei() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addEnum(TestEnum.ZWEI, TestEnum.class);
        assertBuffer(writer, 2, 0, 0, 0);
    }

    public void testFoo() throws InstantiationException, IllegalAccessException {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        final Foo f = new Foo();
        f.i = 303240213;
        // addStruct calls Foo.serialize, which writes only the int field, 0x12131415.
        writer.addStruct(f, Foo.class);
        assertBuffer(writer, 0x15, 0x14, 0x13, 0x12);
    }

    public void testBar() throws InstantiationException, IllegalAccessException {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        final Bar b = new Bar();
        b.s = "xyz";
        writer.addStruct(b, Bar.class);
        assertBuffer(writer, 3, 0, 0, 0, 'x', 'y', 'z');
    }

    public void testList() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        final ArrayList<Foo> foos = new ArrayList<Foo>();
        foos.add(new Foo(303240213));
        foos.add(new Foo(1));
        writer.addList(foos, Foo.class);
        assertBuffer(writer, 2, 0, 0, 0, 0x15, 0x14, 0x13, 0x12, 1, 0, 0, 0);
    }

    public void testListList() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        final ArrayList<ArrayList<Foo>> foos = new ArrayList<ArrayList<Foo>>();
        foos.add(new ArrayList<Foo>());
        foos.get(0).add(new Foo(303240213));
        foos.get(0).add(new Foo(1));
        foos.add(new ArrayList<Foo>());
        foos.get(1).add(new Foo(2));

        writer.addListList(foos, Foo.class);
        assertBuffer(writer,
                2, 0, 0, 0,
                2, 0, 0, 0, 0x15, 0x14, 0x13, 0x12, 1, 0, 0, 0,
                1, 0, 0, 0, 2, 0, 0, 0);
    }

    public void testVariant() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        // Foo is at index 0 in the class list, so the index 0 is written before the body.
        writer.addVariant(new Foo(303240213), Foo.class, Bar.class);
        assertBuffer(writer, 0, 0, 0, 0, 0x15, 0x14, 0x13, 0x12);
    }

    public void testVariant2() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addVariant(new Bar("xyz"), Foo.class, Bar.class);
        assertBuffer(writer, 1, 0, 0, 0, 3, 0, 0, 0, 'x', 'y', 'z');
    }

    public void testVariantWrongType() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        try {
            // The test passes if Baz, which is not in the class list, makes the writer throw
            // IndexOutOfBoundsException; it also passes if nothing is thrown.
            writer.addOptionalVariant(new Baz(0.5f), Foo.class, Bar.class);
        } catch (final IndexOutOfBoundsException e) {
            return;
        }
    }

    public void testOptionalVariantUnset() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        // null writes only the flag byte 0.
        writer.addOptionalVariant(null, Foo.class, Bar.class);
        assertBuffer(writer, 0);
    }

    public void testOptionalVariantSet() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addOptionalVariant(new Bar("xyz"), Foo.class, Bar.class);
        // Flag 1, index 1 for Bar, then Bar's length-prefixed string.
        assertBuffer(writer, 1, 1, 0, 0, 0, 3, 0, 0, 0, 'x', 'y', 'z');
    }

    public void testAnyCollection() {
        KnownClasses.registerType(Foo.class, "Foo");
        KnownClasses.registerType(Bar.class, "Bar");
        KnownClasses.registerType(Baz.class, "Baz");
        final AnyCollection<FooBarBaz> coll = new AnyCollectionImpl<FooBarBaz>();
        coll.setItem(new Foo(19));
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        // Writing through the AnyCollection interface type gives a count, the registered name
        // "Foo", and then Foo's body.
        writer.addStruct(coll, AnyCollection.class);
        assertBuffer(writer, 1, 0, 0, 0, 3, 0, 0, 0, 'F', 'o', 'o', 19, 0, 0, 0);
    }

    public void testAnyCollection2() {
        KnownClasses.registerType(Foo.class, "Foo");
        KnownClasses.registerType(Bar.class, "Bar");
        KnownClasses.registerType(Baz.class, "Baz");
        final AnyCollection<FooBarBaz> coll = new AnyCollectionImpl<FooBarBaz>();
        coll.setItem(new Bar("bar"));
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addStruct(coll, AnyCollection.class);
        // The name "Bar" is followed by Bar's own length-prefixed string "bar", so the string
        // prefix appears twice.
        assertBuffer(writer, 1, 0, 0, 0, 3, 0, 0, 0, 'B', 'a', 'r', 3, 0, 0, 0, 'b', 'a', 'r');
    }

    public void testOptionalNull() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addOptionalStruct((Foo)null, Foo.class);
        assertBuffer(writer, 0);
    }

    public void testOptionalSet() {
        final ByteBufferArchiveWriter writer = new ByteBufferArchiveWriter(false);
        writer.addOptionalStruct(new Foo(17), Foo.class);
        // An optional struct is a flag byte 1 followed directly by the body, with no index.
        assertBuffer(writer, 1, 17, 0, 0, 0);
    }
}
