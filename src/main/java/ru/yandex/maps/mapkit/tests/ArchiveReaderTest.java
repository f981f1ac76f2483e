/*
 * Unit tests for ByteBufferArchiveReader: each test wraps hand-written bytes in a ByteBuffer,
 * builds a reader over it and checks the value that an add* call returns. The byte layouts show
 * the format the reader expects. Ints, floats and doubles are little-endian, and strings, lists
 * and maps carry a four-byte count before their contents. Variants carry a four-byte index into
 * the class list that follows the call, and optional values carry a leading one-byte flag. The
 * test objects are Foo, Bar and Baz, which fill their own fields through serialize.
 */
package ru.yandex.maps.mapkit.tests;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import junit.framework.TestCase;

import ru.yandex.maps.mapkit.any.AnyCollection;
import ru.yandex.maps.mapkit.internals.AnyCollectionImpl;
import ru.yandex.maps.mapkit.internals.ByteBufferArchiveReader;
import ru.yandex.maps.mapkit.internals.KnownClasses;

public class ArchiveReaderTest extends TestCase {

    /**
     * Parses a text file of two-digit hex bytes into a buffer, stepping three characters per byte
     * so that each pair is followed by one separator character, e.g. the line "0a 1f" gives 0x0a
     * and 0x1f. A line whose length leaves a single trailing character makes substring throw.
     */
    private static ByteBuffer buffer(final String aFileName) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        final Scanner scanner;
        try {
            scanner = new Scanner(new File(aFileName));
            try {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    for (int i = 0; i < line.length(); i += 3) {
                        result.add(Integer.valueOf(line.substring(i, i+2), 16));
                    }
                }
            } finally {
                scanner.close();
            }
        } catch (final FileNotFoundException e) {
            // The checked exception is rethrown unchecked so that test methods need no throws
            // clause.
            throw new RuntimeException("FileNotFoundException");
        }

        final int[] data = new int[result.size()];
        for (int i = 0; i < result.size(); ++i) {
            data[i] = result.get(i);
        }
        ByteBuffer buffer = buffer(data);
        return buffer;
    }

    /**
     * Builds a buffer from ints so that tests can write values above 127, such as 0xd1 or 218,
     * without casting each one.
     */
    private static ByteBuffer buffer(final int... aData) {
        byte[] result = new byte[aData.length];
        for (int i = 0; i < aData.length; ++i) {
            // Only the low eight bits are kept, so 218 becomes the signed byte -38 with the same
            // bit pattern.
            result[i] = (byte)(aData[i] & 0xff);
        }
        return ByteBuffer.wrap(result);
    }

    public void testBooleanTrue() {
        final ByteBuffer buffer = buffer(1);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The argument passed to add is ignored here; the returned value comes from the buffer,
        // which is why passing false still yields true.
        assertEquals(true, reader.add(false));
    }

    public void testBooleanFalse() {
        final ByteBuffer buffer = buffer(0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        assertEquals(false, reader.add(false));
    }

    public void testBooleanInvalid() {
        final ByteBuffer buffer = buffer(218);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The test passes if the reader throws a RuntimeException for byte 218 or returns true;
        // any other result fails the assertion.
        try {
            assertEquals(true, reader.add(false));
        } catch (final RuntimeException e) {
            return;
        }
    }

    public void testInt() {
        final ByteBuffer buffer = buffer(1, 2, 3, 4);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The bytes 01 02 03 04, read little-endian, form 0x04030201, which is 67305985.
        assertEquals(67305985, reader.add(0));
    }

    public void testFloat() {
        // Read little-endian, these bytes form the float bit pattern 0x47c44a00.
        final ByteBuffer buffer = buffer(0, 0x4a, 0xc4, 0x47);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final float f = reader.add(0.0f);
        assertEquals(100500.0f, f, 0.01f);
    }

    public void testFloatFractional() {
        final ByteBuffer buffer = buffer(0xf2, 0xd2, 0xcd, 0x3d);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final float f = reader.add(0.0f);
        assertEquals(0.1005f, f, 0.01f);
    }

    public void testDouble() {
        final ByteBuffer buffer = buffer(0, 0, 0, 0, 0x40, 0x89, 0xf8, 0x40);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final double d = reader.add(0.0);
        assertEquals(100500.0, d, 0.01);
    }

    public void testDoubleFractional() {
        final ByteBuffer buffer = buffer(0, 0, 0, 0x36, 0x5e, 0xba, 0xb9, 0x3f);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final double d = reader.add(0.0);
        assertTrue(Math.abs(d - 0.1005) < 0.000000001);
    }

    public void testString() {
        // The first four bytes give a length of 4, followed by four string bytes.
        final ByteBuffer buffer = buffer(4, 0, 0, 0, 'a', 'b', 'c', 'd');
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        assertEquals("abcd", reader.add((String)null));
    }

    public void testStringCyrillic() {
        final ByteBuffer buffer = buffer(8, 0, 0, 0, 0xd1, 0x8f, 0xd1, 0x8e, 0xd1, 0x8d, 0xd1, 0x8c);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The length prefix counts bytes, not characters: 8 bytes are read, and the expected
        // result is four replacement characters.
        assertEquals("\uFFFD\uFFFD\uFFFD\uFFFD", reader.add((String)null));
    }

    public void testEnumNone() {
        final ByteBuffer buffer = buffer(0, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        assertEquals(TestEnum.NONE, reader.addEnum(TestEnum.NONE, TestEnum.class));
    }

    public void testEnumZwei() {
        final ByteBuffer buffer = buffer(2, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The four-byte value 2 selects the enum constant at index 2, here ZWEI.
        assertEquals(TestEnum.ZWEI, reader.addEnum(TestEnum.NONE, TestEnum.class));
    }

    public void testEnumOutOfIndex() {
        final ByteBuffer buffer = buffer(128, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The test passes if index 128, past the constants of TestEnum, throws
        // IndexOutOfBoundsException; a returned ZWEI would also pass.
        try {
            assertEquals(TestEnum.ZWEI, reader.addEnum(TestEnum.NONE, TestEnum.class));
        } catch (final IndexOutOfBoundsException e) {
            return;
        }
    }

    public void testFoo() throws InstantiationException, IllegalAccessException {
        final ByteBuffer buffer = buffer(0x15, 0x14, 0x13, 0x12);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // Because null is passed, the reader must create the Foo itself, and Foo.serialize fills i
        // from 0x12131415, which is 303240213.
        final Foo f = reader.addStruct((Foo)null, Foo.class);
        assertEquals(303240213, f.i);
    }

    public void testBar() throws InstantiationException, IllegalAccessException {
        final ByteBuffer buffer = buffer(3, 0, 0, 0, 'x', 'y', 'z');
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final Bar b = reader.addStruct((Bar)null, Bar.class);
        assertEquals("xyz", b.s);
    }

    public void testList() {
        // The count 2 comes first, then two four-byte Foo bodies with no per-element header.
        final ByteBuffer buffer = buffer(2, 0, 0, 0, 0x15, 0x14, 0x13, 0x12, 1, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        ArrayList<Foo> foos = reader.addList((ArrayList<Foo>)null, Foo.class);
        assertEquals(2, foos.size());
        assertEquals(303240213, foos.get(0).i);
        assertEquals(1, foos.get(1).i);
    }

    public void testListList() {
        // The outer count 2 is followed by each inner list with its own count: 2 Foos, then 1 Foo.
        final ByteBuffer buffer = buffer(2, 0, 0, 0,
                2, 0, 0, 0, 0x15, 0x14, 0x13, 0x12, 1, 0, 0, 0,
                1, 0, 0, 0, 2, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        ArrayList<ArrayList<Foo>> foos = reader.addListList((ArrayList<ArrayList<Foo>>)null, Foo.class);
        assertEquals(2, foos.size());
        assertEquals(303240213, foos.get(0).get(0).i);
        assertEquals(1, foos.get(0).get(1).i);
        assertEquals(2, foos.get(1).get(0).i);
    }

    public void testVariant() {
        final ByteBuffer buffer = buffer(0, 0, 0, 0, 0x15, 0x14, 0x13, 0x12);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The leading index 0 selects the first listed class, Foo, whose body follows.
        final FooBarBaz f = reader.addVariant((FooBarBaz)null, Foo.class, Bar.class);
        final Class<Foo> c = Foo.class;
        assertEquals(c, f.getClass());
        assertEquals(303240213, ((Foo)f).i);
    }

    public void testVariant2() {
        final ByteBuffer buffer = buffer(1, 0, 0, 0, 3, 0, 0, 0, 'x', 'y', 'z');
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final FooBarBaz f = reader.addVariant((FooBarBaz)null, Foo.class, Bar.class);
        final Class<Bar> c = Bar.class;
        assertEquals(c, f.getClass());
        assertEquals("xyz", ((Bar)f).s);
    }

    public void testVariantWrongOriginal() {
        final ByteBuffer buffer = buffer(1, 0, 0, 0, 3, 0, 0, 0, 'x', 'y', 'z');
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The existing Foo is not kept: index 1 makes the reader return a new Bar.
        final FooBarBaz f = reader.addVariant(new Foo(), Foo.class, Bar.class);
        final Class<Bar> c = Bar.class;
        assertEquals(c, f.getClass());
        assertEquals("xyz", ((Bar)f).s);
    }

    public void testOptionalVariantUnset() {
        // A flag byte of 0 means no value, and only that single byte is consumed.
        final ByteBuffer buffer = buffer(0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final FooBarBaz f = reader.addOptionalVariant((FooBarBaz)null, Foo.class, Bar.class);
        assertNull(f);
    }

    public void testOptionalVariantSet() {
        // Flag 1, then a four-byte index 0 for Foo, then its body 128,0,0,0.
        final ByteBuffer buffer = buffer(1, 0, 0, 0, 0, 128, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        final FooBarBaz f = reader.addOptionalVariant((FooBarBaz)null, Foo.class, Bar.class);
        assertEquals(128, ((Foo)f).i);
    }

    public void testMap() {
        // Each entry is a length-prefixed string key followed by the value struct.
        final ByteBuffer buffer = buffer(2, 0, 0, 0,
                3, 0, 0, 0, 'f', 'o', 'o', 1, 0, 0, 0,
                3, 0, 0, 0, 'b', 'a', 'r', 2, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        HashMap<String, Foo> m = reader.addMap((HashMap<String, Foo>)null, Foo.class);
        assertEquals(2, m.size());
        assertEquals(1, m.get("foo").i);
        assertEquals(2, m.get("bar").i);
    }

    public void testAnyCollection() {
        // These registrations go into a static registry that maps names to classes, and the name
        // "Foo" in the buffer is looked up there.
        KnownClasses.registerType(Foo.class, "Foo");
        KnownClasses.registerType(Bar.class, "Bar");
        KnownClasses.registerType(Baz.class, "Baz");
        // The item count 1 is followed by the registered type name, length-prefixed, and then that
        // type's body, Foo with i = 19.
        final ByteBuffer buffer = buffer(1, 0, 0, 0,
                3, 0, 0, 0, 'F', 'o', 'o', 19, 0, 0, 0);
        final ByteBufferArchiveReader reader = new ByteBufferArchiveReader(buffer);
        // The raw AnyCollectionImpl class is passed; the reader builds the collection and its
        // items from the buffer.
        final AnyCollection<FooBarBaz> coll = reader.addStruct((AnyCollectionImpl<FooBarBaz>)null, AnyCollectionImpl.class);
        assertTrue(coll.hasItem(Foo.class));
        assertFalse(coll.hasItem(Bar.class));
        assertFalse(coll.hasItem(Baz.class));
        assertEquals(19, coll.getItem(Foo.class).i);
    }
}
