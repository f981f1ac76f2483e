/*
 * Fills Serializable objects with test values by acting as an Archive whose add methods ignore the
 * value passed in and return one option from a small fixed set. The public create treats its seed
 * as a mixed-radix number: each top-level choice takes seed modulo its option count as the index
 * and divides the seed by that count. Meanwhile total multiplies all option counts, so a seed-0
 * pass yields the number of distinct combinations. Nested objects, filled through fill with depth
 * above zero, get the first or zero option and use no digits, except variant choices, which use
 * digits at any depth.
 */
package ru.yandex.maps.mapkit.tests;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public class RandomArchiveWriter implements Archive
{
  private int  depth;
  private long seed;
  private long total = 1;
  
  /**
   * Resets all state first, so one writer can be reused; e.g. an int field (3 options) then a
   * boolean (2) with seed 5 give index 2 (100500), seed 1, then index 1 (true), and total 6.
   */
  public <T extends Serializable> T create(Class<T> aType, long aSeed)
  {
    seed = aSeed;
    depth = 0;
    total = 1;
    T result = create(aType);
    result.serialize(this);
    return result;
  }
  
  /**
   * Uses the no-argument constructor even when it is not public; any failure becomes a
   * RuntimeException carrying the type name and the cause's message.
   */
  private static <T> T create(Class<T> aType)
  {
    try
    {
      Constructor<T> cotr = aType.getDeclaredConstructor();
      cotr.setAccessible(true);
      return cotr.newInstance();
    }
    catch(Exception exc)
    {
      throw new RuntimeException(String.format("Cannot instatinate object of type %s. %s", aType.getName(), exc.getMessage()));
    }
  }
  
  /**
   * Raising depth around the nested serialize makes getNextI, getNextF and getNext return their
   * first or zero option, so those nested fields do not enlarge total.
   */
  private <T extends Serializable> T fill(T aObj)
  {
    ++depth;
    aObj.serialize(this);
    --depth;
    return aObj;
  }
  
  /**
   * Takes the next mixed-radix digit of seed; aCount must be positive, and a seed equal to total
   * repeats seed 0 when the same calls are made.
   */
  private int getNextIndex(int aCount)
  {
    int result = (int)(seed % aCount);
    seed /= aCount;
    total *= aCount;
    return result;
  }
  
  /**
   * Nested values are always 0 and use no digit.
   */
  private long getNextI(long...aValues)
  {
    return (depth > 0) ? 0 : aValues[getNextIndex(aValues.length)];
  }
  
  private double getNextF(double... aValues)
  {
    return (depth > 0) ? 0 : aValues[getNextIndex(aValues.length)];
  }
  
  /**
   * Nested calls get the first option, which for the optional overloads is null.
   */
  private <T> T getNext(T... aValues)
  {
    return (depth > 0) ? aValues[0] : aValues[getNextIndex(aValues.length)];
  }
  
  public long getTotal()
  {
    return total;
  }
  
  @Override
  public boolean isRead()
  {
    return false;
  }
  
  @Override
  public byte add(byte aValue)
  {
    return (byte)getNextI(0, 0xF);
  }
  
  @Override
  public int add(int aValue)
  {
    return (int)getNextI(-10, 0, 100500);
  }
  
  @Override
  public float add(float aValue)
  {
    return (float)getNextF(-12.13, 0.0, 100500.0, 20.21);
  }
  
  @Override
  public double add(double aValue)
  {
    return getNextF(-12.13, 0.0, 100500.0, 20.21);
  }
  
  @Override
  public long add(long aValue)
  {
    return getNextI(-10, 0, 100500, 4294967296L);
  }
  
  @Override
  public int addColor(int aValue)
  {
    return (int)getNextI(-1, -15584170, 0);
  }
  
  @Override
  public Boolean addOptional(Boolean aValue)
  {
    return getNext(null, false, true);
  }
  
  @Override
  public Integer addOptional(Integer aValue)
  {
    return getNext(null, -10, 0, 100500);
  }
  
  @Override
  public Float addOptional(Float aValue)
  {
    return getNext(null, -10.0f, 0.0f, 100500.0f, 20.21f);
  }
  
  @Override
  public Double addOptional(Double aValue)
  {
    return getNext(null, -10.0, 0.0, 100500.0, 20.21);
  }
  
  @Override
  public boolean add(boolean aValue)
  {
    return getNextI(0, 1) == 1;
  }
  
  @Override
  public String add(String aValue)
  {
    return getNext("", "bbb", "qwe123!@#");
  }
  
  @Override
  public String addOptional(String aValue)
  {
    return getNext(null, "", "bbb", "qwe123!@#");
  }
  
  @Override
  public <T extends Serializable> T addStruct(T aValue, Class<T> aType)
  {
    // Fills the given struct in place, or a new instance when it is null, always at nested depth
    // so its own fields take first options.
    return fill((aValue == null) ? create(aType) : aValue);
  }
  
  @Override
  public <T extends Serializable> T addOptionalStruct(T aValue, Class<T> aType)
  {
    // A fresh instance is built even when null is chosen; at nested depth the first option, null,
    // is returned, so nested optional structs stay absent.
    T result = getNext(null, create(aType));
    if(result != null)
      fill(result);
    return result;
  }
  
  @Override
  public <T extends Enum<T>> T addEnum(T aValue, Class<T> aType)
  {
    T[] values = aType.getEnumConstants();
    // One constant uses no digit, two give two options, three to six constants offer only the
    // first three, and more than six offer indexes 0, 1 and 6.
    return (values.length == 1) ? values[0] :
      (values.length == 2) ? getNext(values[0], values[1]) :
      (values.length <= 6) ? getNext(values[0], values[1], values[2]) :
      getNext(values[0], values[1], values[6]);
  }
  
  @Override
  public <T extends Enum<T>> T addOptionalEnum(T aValue, Class<T> aType)
  {
    T[] values = aType.getEnumConstants();
    // Same selection as addEnum with null added as the first option, so a single-constant enum
    // yields two choices.
    return (values.length == 1) ? getNext(null, values[0]) :
      (values.length == 2) ? getNext(null, values[0], values[1]) :
      (values.length <= 6) ? getNext(null, values[0], values[1], values[2]) :
      getNext(null, values[0], values[1], values[6]);
  }
  
  @Override
  public <T extends Serializable> T addVariant(T aValue, final Class<? extends T>... aTypes)
  {
    // Calls getNextIndex directly, so the variant type comes from seed digits even inside nested
    // objects.
    return fill(create(aTypes[getNextIndex(aTypes.length)]));
  }
  
  @Override
  public ArrayList<Integer> addListInt(final ArrayList<Integer> aValue)
  {
    ArrayList<Integer> result = (aValue == null) ? new ArrayList<Integer>() : aValue;
    result.clear();
    // Length is 0, 1 or 5, and always 0 when nested; the passed list is cleared and reused;
    // elements follow i * 5 - 10, giving -10, -5, 0, 5, 10 for five.
    int count = (int)getNextI(0, 1, 5);
    for(int i = 0; i < count; ++i)
      result.add(i * 5 - 10);
    return result;
  }
  
  @Override
  public ArrayList<String> addListString(final ArrayList<String> aValue)
  {
    ArrayList<String> result = (aValue == null) ? new ArrayList<String>() : aValue;
    result.clear();
    int count = (int)getNextI(0, 1, 5);
    for(int i = 0; i < count; ++i)
      result.add("abcdefgijklmnopqrstuvwxyz".substring(i, i * 2));
    return result;
  }

  @Override
  public <T extends Enum<T>> ArrayList<T> addListEnum(final ArrayList<T> aValue, final Class<T> aType)
  {
    ArrayList<T> result = (aValue == null) ? new ArrayList<T>() : aValue;
    result.clear();
    T[] values = aType.getEnumConstants();
    int count = (int)getNextI(0, 1, 5);
    for(int i = 0; i < count; ++i)
      result.add(values[i % values.length]);
    return result;
  }
  
  @Override
  public <T extends Serializable> ArrayList<T> addList(final ArrayList<T> aValue, Class<T> aType)
  {
    ArrayList<T> result = (aValue == null) ? new ArrayList<T>() : aValue;
    result.clear();
    int count = (int)getNextI(0, 1, 5);
    for(int i = 0; i < count; ++i)
      result.add(fill(create(aType)));
    return result;
  }
  
  @Override
  public <T extends Serializable> ArrayList<T> addOptionalList(final ArrayList<T> aValue, Class<T> aType)
  {
    // Never returns null, unlike the other optional methods.
    return addList(aValue, aType);
  }
  
  @Override
  public <T extends Serializable> HashMap<String, T> addMap(final HashMap<String, T> aValue, Class<T> aType)
  {
    HashMap<String, T> result = (aValue == null) ? new HashMap<String, T>() : aValue;
    result.clear();
    // At most one entry, keyed by the empty string from substring(0, 0).
    int count = (int)getNextI(0, 1);
    for(int i = 0; i < count; ++i)
      result.put("abcdefgijklmnopqrstuvwxyz".substring(i, i * 2), fill(create(aType)));
    return result;
  }
  
  @Override
  public <T extends Serializable> ArrayList<ArrayList<T>> addListList(final ArrayList<ArrayList<T>> aValue,
    final Class<T> aType)
  {
    ArrayList<ArrayList<T>> result = (aValue == null) ? new ArrayList<ArrayList<T>>() : aValue;
    result.clear();
    // The same count sets both dimensions, so a count of 5 builds 25 nested objects.
    int count = (int)getNextI(0, 1, 5);
    for(int i = 0; i < count; ++i)
    {
      ArrayList<T> j = new ArrayList<T>();
      for(int n = 0; n < count; ++n)
        j.add(fill(create(aType)));
      result.add(j);
    }
    return result;
  }
  
  @Override
  public <T extends Serializable> T addOptionalVariant(T aValue, Class<? extends T>... aTypes)
  {
    // One extra index past the types stands for null; like addVariant it uses a digit at any
    // depth.
    int index = getNextIndex(aTypes.length + 1);
    return (index == aTypes.length) ? null : fill(create(aTypes[index]));
  }

  @Override
  public <T extends Serializable> ArrayList<T> addListVariant(final ArrayList<T> aValue,
                                                              final Class<? extends T>... aTypes) {
    ArrayList<T> result = (aValue == null) ? new ArrayList<T>() : aValue;
    result.clear();
    // A choice of two: 0 leaves the list empty, 1 adds one filled instance of each listed type in
    // order, at any depth.
    int count = getNextIndex(2);
    if(count > 0)
    {
      for (int i = 0; i < aTypes.length; ++i) {
        result.add(fill(create(aTypes[i])));
      }
    }
    return result;
  }
}
