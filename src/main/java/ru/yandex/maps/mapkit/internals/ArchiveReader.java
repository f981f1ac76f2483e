/*
 * Decodes values from a byte buffer supplied by subclasses, ignoring the incoming values for
 * primitives and returning what was read instead. Every call consumes input in turn, so a
 * serialize method must ask for fields in exactly the order they were stored. Strings are an int
 * byte length followed by UTF-8 bytes obtained through read. Optional values start with a boolean
 * flag byte, enums and variants are int indexes, and lists and maps start with an int count.
 * Structs are filled in place when the caller passes one; otherwise they are created through their
 * no-argument constructor.
 */
package ru.yandex.maps.mapkit.internals;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ArchiveReader implements Archive {
    public boolean isRead() {
        return true;
    }

    /**
     * The aValue argument only selects the overload; the byte comes from the buffer's current
     * position.
     */
    public byte add(byte aValue) {
        return getByteBuffer().get();
    }

    /**
     * Supplies the raw bytes of a string; the String constructor uses the first aLength of them,
     * so fewer bytes make decoding fail.
     */
    protected abstract byte[] read(int aLength);

    public int add(int aValue) {
        return getByteBuffer().getInt();
    }

    public float add(float aValue) {
        return getByteBuffer().getFloat();
    }

    public double add(double aValue) {
        return getByteBuffer().getDouble();
    }

    public long add(long aValue) {
        return getByteBuffer().getLong();
    }

    public int addColor(int aValue) {
        // Example: a stored 0x11223344 gives 0x11443322, and the 0xff00ff00 mask keeps the other
        // two bytes in place.
        int color = add(0);
        // swap the red and blue channels
        return (color & 0xff00ff00) | ((color & 0x00ff0000) >> 16) | ((color & 0x000000ff) << 16);
    }

    public boolean add(boolean aValue) {
        final byte value = add((byte)0);
        // Only 0 and 1 are accepted; a byte such as 0x02 raises an error that names it.
        switch (value) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                throw new RuntimeException(String.format("0x%02x is not valid boolean value", value));
        }
    }

    public String add(String aValue) {
        // A length of zero yields an empty string, and the length counts bytes, not characters.
        final int length = add(0);
        try {
            return new String(read(length), 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public Boolean addOptional(Boolean aValue) {
        if (!add(false)) {
            return null;
        }
        // Unlike add(boolean), any nonzero value byte here reads as true.
        return add((byte)0) != 0;
    }

    public Integer addOptional(Integer aValue) {
        if (!add(false)) {
            return null;
        }
        return add(0);
    }

    public Float addOptional(Float aValue) {
        if (!add(false)) {
            return null;
        }
        return add(0.0f);
    }

    public Double addOptional(Double aValue) {
        if (!add(false)) {
            return null;
        }
        return add(0.0);
    }

    public String addOptional(String aValue) {
        if (!add(false)) {
            return null;
        }
        return add((String)null);
    }

    /**
     * Uses the declared no-argument constructor, made accessible so non-public ones work too. Any
     * failure, including a missing constructor, becomes a RuntimeException carrying the type name.
     */
    private static <T> T create(Class<T> aType) {
        try {
            Constructor<T> cotr = aType.getDeclaredConstructor();
            cotr.setAccessible(true);
            return cotr.newInstance();
        }catch (Exception e) {
            throw new RuntimeException(String.format(
                "Cannot instatinate object of type %s. %s", aType.getName(), e.getMessage()));
        }
    }

    /**
     * A passed struct is reused, so its fields are overwritten in place; with null, a new one is
     * created first. Either way the struct reads its own fields through this archive.
     */
    public <T extends Serializable> T addStruct(T aValue, Class<T> aType) {
        if (aValue == null) {
            aValue = create(aType);
        }
        aValue.serialize(this);
        return aValue;
    }

    public <T extends Serializable> T addOptionalStruct(T aValue, Class<T> aType) {
        if (!add(false)) {
            return null;
        }
        return addStruct(aValue, aType);
    }

    public <T extends Enum<T>> T addEnum(T aValue, Class<T> aType) {
        // The stored int is the constant's ordinal position; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return aType.getEnumConstants()[add(0)];
    }

    public <T extends Enum<T>> T addOptionalEnum(T aValue, Class<T> aType) {
        if (!add(false)) {
            return null;
        }
        return addEnum(aValue, aType);
    }

    public <T extends Serializable> T addVariant(T aValue, Class<? extends T>... aTypes) {
        // The leading int picks the class from aTypes. For example, index 1 with aTypes (A, B)
        // reads a B, and aValue is reused only when it is exactly a B.
        final int index = add(0);
        if (aValue == null || aValue.getClass() != aTypes[index]) {
            aValue = create(aTypes[index]);
        }
        aValue.serialize(this);
        return aValue;
    }

    public ArrayList<Integer> addListInt(ArrayList<Integer> aValue) {
        // Like the other list readers, an existing list is cleared and refilled, so the caller's
        // instance ends up holding just the decoded items.
        if (aValue == null) {
            aValue = new ArrayList<Integer>();
        } else {
            aValue.clear();
        }
        int length = add(0);
        for (int i = 0; i < length; ++i) {
            aValue.add(add(0));
        }
        return aValue;
    }

    public ArrayList<String> addListString(ArrayList<String> aValue) {
        if (aValue == null) {
            aValue = new ArrayList<String>();
        } else {
            aValue.clear();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            aValue.add(add((String)null));
        }
        return aValue;
    }

    public <T extends Enum<T>> ArrayList<T> addListEnum(ArrayList<T> aValue, Class<T> aType) {
        if (aValue == null) {
            aValue = new ArrayList<T>();
        } else {
            aValue.clear();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            aValue.add(addEnum(null, aType));
        }
        return aValue;
    }

    public <T extends Serializable> ArrayList<T> addList(ArrayList<T> aValue, Class<T> aType) {
        if (aValue == null) {
            aValue = new ArrayList<T>();
        } else {
            aValue.clear();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            // Each element is created fresh rather than reused.
            aValue.add(addStruct(null, aType));
        }
        return aValue;
    }

    public <T extends Serializable> ArrayList<T> addOptionalList(ArrayList<T> aValue, Class<T> aType) {
        if (!add(false)) {
            return null;
        }
        return addList(aValue, aType);
    }

    public <T extends Serializable> HashMap<String, T> addMap(HashMap<String, T> aValue, Class<T> aType) {
        // Decoded entries are put into the given map alongside what it already holds, and a
        // repeated key keeps the later struct.
        if (aValue == null) {
            aValue = new HashMap<String, T>();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            String key = add((String)null);
            T value = addStruct(null, aType);
            aValue.put(key, value);
        }
        return aValue;
    }

    public <T extends Serializable> ArrayList<ArrayList<T>> addListList(ArrayList<ArrayList<T>> aValue, Class<T> aType) {
        if (aValue == null) {
            aValue = new ArrayList<ArrayList<T>>();
        } else {
            aValue.clear();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            // Each inner list starts with its own count, which addList reads.
            final ArrayList<T> value = new ArrayList<T>();
            addList(value, aType);
            aValue.add(value);
        }
        return aValue;
    }

    public <T extends Serializable> T addOptionalVariant(T aValue, Class<? extends T>... aTypes) {
        if (!add(false)) {
            return null;
        }
        return addVariant(aValue, aTypes);
    }

    public <T extends Serializable> ArrayList<T> addListVariant(ArrayList<T> aValue, Class<? extends T>... aTypes) {
        if (aValue == null) {
            aValue = new ArrayList<T>();
        } else {
            aValue.clear();
        }
        final int length = add(0);
        for (int i = 0; i < length; ++i) {
            aValue.add(addVariant(null, aTypes));
        }
        return aValue;
    }

    /**
     * Source of all fixed-size reads; each relative get advances its position.
     */
    protected abstract ByteBuffer getByteBuffer();
}
