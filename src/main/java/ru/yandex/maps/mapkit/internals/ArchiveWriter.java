/*
 * Serializes values into a binary archive by turning each one into bytes and passing them to the
 * subclass's write method, which decides where the bytes go. Numbers go through a ByteBuffer in
 * the platform's native byte order. Strings are written as a length-prefixed UTF-8 byte run, and
 * nullable values get a leading boolean flag byte. Lists, maps, variants and structs are built
 * from the primitive add methods, and structs write themselves by calling back into this archive
 * through serialize. Each add method returns its argument unchanged, and isRead always reports
 * false.
 */
package ru.yandex.maps.mapkit.internals;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ArchiveWriter implements Archive {

    /**
     * Reports false to mark this archive as the writing side.
     */
    @Override
    public boolean isRead() {
        return false;
    }

    /**
     * Receives each encoded chunk in the order the add calls are made. The stream carries no field
     * tags, so a reader depends on that order being kept.
     */
    protected abstract void write(byte[] aData);

    /**
     * Writes the whole backing array, so the buffer must be sized exactly to the value; each
     * caller below allocates exactly the width it puts.
     */
    private void writeByteBuffer(ByteBuffer aData) {
        write(aData.array());
    }

    /**
     * Native order makes the bytes depend on the device: the int 1 is written as 01 00 00 00 on a
     * little-endian device and 00 00 00 01 on a big-endian one.
     */
    private static ByteBuffer getOrderedBuffer(int aLength) {
        return ByteBuffer.allocate(aLength).order(ByteOrder.nativeOrder());
    }

    @Override
    public byte add(byte aValue) {
        writeByteBuffer(getOrderedBuffer(1).put(aValue));

        return aValue;
    }

    @Override
    public int add(int aValue) {
        writeByteBuffer(getOrderedBuffer(4).putInt(aValue));

        return aValue;
    }

    @Override
    public float add(float aValue) {
        writeByteBuffer(getOrderedBuffer(4).putFloat(aValue));

        return aValue;
    }

    @Override
    public double add(double aValue) {
        writeByteBuffer(getOrderedBuffer(8).putDouble(aValue));

        return aValue;
    }

    @Override
    public long add(long aValue) {
        writeByteBuffer(getOrderedBuffer(8).putLong(aValue));

        return aValue;
    }

    /**
     * Writes the swapped value as a 4-byte int but returns the caller's original: 0x80112233 is
     * written as 0x80332211, and 0x80112233 is returned.
     */
    @Override
    public int addColor(int aValue) {
        // swap red and blue channels, keep alpha and green
        int value = (aValue & 0xFF00FF00) |
                ((aValue & 0xFF0000) >> 16) |
                (aValue & 0xFF) << 16;
        add(value);

        return aValue;
    }

    /**
     * Stored as a single byte, 1 for true and 0 for false; every optional flag below uses this
     * form.
     */
    @Override
    public boolean add(boolean aValue) {
        add((byte)(aValue ? 1 : 0));

        return aValue;
    }

    /**
     * The prefix counts UTF-8 bytes, not characters. "ab" writes length 2 and then 2 bytes, and a
     * lone "é" also writes length 2 and then its two bytes.
     */
    @Override
    public String add(String aValue) {
        byte[] data;
        try {
            data = aValue.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        add(data.length);
        write(data);

        return aValue;
    }

    /**
     * A null value is written as a false flag byte alone; otherwise a true flag byte is followed
     * by the value. The same scheme repeats in every addOptional method.
     */
    @Override
    public Boolean addOptional(Boolean aValue) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            add(aValue.booleanValue());
        }

        return aValue;
    }

    @Override
    public Integer addOptional(Integer aValue) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            add(aValue.intValue());
        }

        return aValue;
    }

    @Override
    public Float addOptional(Float aValue) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            add(aValue.floatValue());
        }

        return aValue;
    }

    @Override
    public Double addOptional(Double aValue) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            add(aValue.doubleValue());
        }

        return aValue;
    }

    @Override
    public String addOptional(String aValue) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            add(aValue);
        }

        return aValue;
    }

    /**
     * Writes no type information: the struct's own serialize lays out its fields, so the reader
     * must know the type in advance.
     */
    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> T addStruct(T aValue, Class<T> aType) {
        aValue.serialize(this);

        return aValue;
    }

    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> T addOptionalStruct(T aValue, Class<T> aType) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            addStruct(aValue, aType);
        }

        return aValue;
    }

    /**
     * Stores the ordinal as a 4-byte int, so reordering or inserting constants in the enum changes
     * what existing data decodes to.
     */
    @SuppressWarnings("unused")
    @Override
    public <T extends Enum<T>> T addEnum(T aValue, Class<T> aType) {
        add(aValue.ordinal());

        return aValue;
    }

    @SuppressWarnings("unused")
    @Override
    public <T extends Enum<T>> T addOptionalEnum(T aValue, Class<T> aType) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            addEnum(aValue, aType);
        }

        return aValue;
    }

    /**
     * Picks the first entry in aTypes whose class equals the value's exact runtime class, so a
     * subclass of a listed type does not match. For aTypes {A, B} and a B value, index 1 is
     * written as an int and the value's fields follow. A value that matches no entry throws before
     * anything is written.
     */
    @Override
    public <T extends Serializable> T addVariant(T aValue, Class<? extends T>... aTypes) {
        int index = 0;
        while (index < aTypes.length && aValue.getClass() != aTypes[index]) {
            index++;
        }

        if (index >= aTypes.length) {
            throw new IndexOutOfBoundsException(String.format("Type %s is not valid for specified variant", aValue.getClass().getName()));
        }

        add(index);
        aValue.serialize(this);

        return aValue;
    }

    /**
     * Writes the count and then each element as a 4-byte int. A null element throws after the
     * count and the earlier elements are already written, leaving a partial record.
     */
    @Override
    public ArrayList<Integer> addListInt(ArrayList<Integer> aValue) {
        add(aValue.size());
        for (Integer i : aValue) {
            //noinspection ConstantConditions
            if (i == null) {
                throw new RuntimeException("Cannot serizalie null in list of integers");
            }

            add(i.intValue());
        }

        return aValue;
    }

    /**
     * Each string carries its own length prefix, so an empty list writes just the count 0.
     */
    @Override
    public ArrayList<String> addListString(ArrayList<String> aValue) {
        add(aValue.size());

        for (String v : aValue) {
            add(v);
        }

        return aValue;
    }

    /**
     * Elements are written back to back with no per-element tag, so every element is read back as
     * aType.
     */
    @Override
    public <T extends Serializable> ArrayList<T> addList(ArrayList<T> aValue, @SuppressWarnings({"unused", "UnusedParameters"}) Class<T> aType) {
        add(aValue.size());

        for (T v : aValue) {
            v.serialize(this);
        }

        return aValue;
    }

    @Override
    public <T extends Serializable> ArrayList<T> addOptionalList(ArrayList<T> aValue, Class<T> aType) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            addList(aValue, aType);
        }

        return aValue;
    }

    @SuppressWarnings("unused")
    @Override
    public <T extends Enum<T>> ArrayList<T> addListEnum(ArrayList<T> aValue, Class<T> aType) {
        add(aValue.size());

        for (T v : aValue) {
            addEnum(v, aType);
        }

        return aValue;
    }

    /**
     * Entries are written in the HashMap's iteration order, so two maps with the same content can
     * produce different byte sequences. Each entry is a length-prefixed key followed by the
     * struct.
     */
    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> HashMap<String, T> addMap(HashMap<String, T> aValue, Class<T> aType) {
        add(aValue.size());

        for (Map.Entry<String, T> v : aValue.entrySet()) {
            add(v.getKey());
            addStruct(v.getValue(), aType);
        }

        return aValue;
    }

    /**
     * Writes an outer count, then each inner list with its own count: [[a],[b,c]] gives 2, 1, a,
     * 2, b, c.
     */
    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> ArrayList<ArrayList<T>> addListList(ArrayList<ArrayList<T>> aValue, Class<T> aType) {
        add(aValue.size());

        for (ArrayList<T> v : aValue) {
            addList(v, aType);
        }

        return aValue;
    }

    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> T addOptionalVariant(T aValue, Class<? extends T>... aTypes) {
        if (aValue == null) {
            add(false);
        } else {
            add(true);
            addVariant(aValue, aTypes);
        }

        return aValue;
    }

    /**
     * Each element carries its own variant index, so one list may mix any of the types in aTypes.
     */
    @SuppressWarnings("unused")
    @Override
    public <T extends Serializable> ArrayList<T> addListVariant(ArrayList<T> aValue, Class<? extends T>... aTypes) {
        add(aValue.size());

        for (T v : aValue) {
            addVariant(v, aTypes);
        }

        return aValue;
    }
}
