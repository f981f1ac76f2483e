/*
 * Round-trip tests for Serializable objects: check writes an object into a byte buffer and hands
 * it with the class to the native resave. It then replays the object's serialize against the
 * returned buffer through CompareArchiveWriter and requires the buffer to be fully consumed. The
 * checkType overloads feed check with generated objects, either every variant or one chosen index.
 */
package ru.yandex.maps.mapkit.tests;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.internals.ByteBufferArchiveWriter;
import ru.yandex.maps.mapkit.internals.Serializable;

public class SerializationTest
{
  public static void check(Serializable aObj)
  {
    ByteBufferArchiveWriter archive = new ByteBufferArchiveWriter(true);
    aObj.serialize(archive);
    ByteBuffer data = resave(archive.getBuffer(), aObj.getClass());
    if(data == null)
      throw new NullPointerException(String.format("Resave failed for type %s", aObj.getClass().getName()));
    try
    {
      CompareArchiveWriter comparer = new CompareArchiveWriter(data, aObj.getClass());
      aObj.serialize(comparer);
      comparer.checkIsFinished();
    }
    finally
    {
      // Runs even when the comparison throws, so the buffer returned by resave is always passed
      // back to release.
      release(data);
    }
  }
  
  public static <T extends Serializable> void checkType(Class<T> aType)
  {
    RandomObjectConstructor<T> cotr = new RandomObjectConstructor<T>(aType);
    while(cotr.hasNext())
    {
      cotr.moveNext();
      
      try
      {
        check(cotr.getCurrent());
      }
      catch(RuntimeException exc)
      {
        // The index in the message can be passed to the two-argument checkType to rerun only that
        // variant.
        throw new RuntimeException(String.format("Compare failed for type %s, index %d\n%s",
          aType.getName(), cotr.getIndex(), exc.getMessage()), exc);
      }
    }
  }
  
  public static <T extends Serializable> void checkType(Class<T> aType, long aIndex)
  {
    RandomObjectConstructor<T> cotr = new RandomObjectConstructor<T>(aType);
    cotr.setIndex(aIndex);
    check(cotr.getCurrent());
  }
  
  private static native ByteBuffer resave(ByteBuffer data, Class<? extends Serializable> aType);
  private static native void release(ByteBuffer data);
}
