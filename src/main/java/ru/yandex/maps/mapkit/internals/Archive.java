/*
 * Describes an archive that works in one direction, either decoding or encoding. Each method takes
 * the caller's current value and returns the value to keep, so a type's serialize method assigns
 * the results back to its fields and serves both directions, as the geometry classes do. isRead
 * tells which direction is active. Optional methods carry a presence flag, variant methods choose
 * among the listed classes, and list and map methods handle whole collections.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.ArrayList;
import java.util.HashMap;

public interface Archive {
    public boolean isRead();

    public byte add(byte aValue);
    public int add(int aValue);
    public long add(long aValue);
    public float add(float aValue);
    public double add(double aValue);
    public int addColor(int aValue);
    public boolean add(boolean aValue);
    public String add(String aValue);

    public Boolean addOptional(Boolean aValue);
    public Integer addOptional(Integer aValue);
    public Float addOptional(Float aValue);
    public Double addOptional(Double aValue);
    public String addOptional(String aValue);

    public <T extends Serializable> T addStruct(T aValue, Class<T> aType);
    public <T extends Serializable> T addOptionalStruct(T aValue, Class<T> aType);

    public <T extends Enum<T>> T addEnum(T aValue, Class<T> aType);
    public <T extends Enum<T>> T addOptionalEnum(T aValue, Class<T> aType);

    /**
     * The reader picks the concrete class by an int index into aTypes, so the position of each
     * class in aTypes matters.
     */
    public <T extends Serializable> T addVariant(T aValue, Class<? extends T>... aTypes);
    public <T extends Serializable> T addOptionalVariant(T aValue, Class<? extends T>... aTypes);

    public ArrayList<Integer> addListInt(ArrayList<Integer> aValue);
    public ArrayList<String> addListString(ArrayList<String> aValue);
    public <T extends Enum<T>> ArrayList<T> addListEnum(ArrayList<T> aValue, Class<T> aType);
    public <T extends Serializable> ArrayList<T> addList(ArrayList<T> aValue, Class<T> aType);
    public <T extends Serializable> ArrayList<T> addOptionalList(ArrayList<T> aValue, Class<T> aType);
    public <T extends Serializable> ArrayList<T> addListVariant(ArrayList<T> aValue, Class<? extends T>... aTypes);

    public <T extends Serializable> ArrayList<ArrayList<T>> addListList(ArrayList<ArrayList<T>> aValue, Class<T> aType);

    public <T extends Serializable> HashMap<String, T> addMap(HashMap<String, T> aValue, Class<T> aType);
}
