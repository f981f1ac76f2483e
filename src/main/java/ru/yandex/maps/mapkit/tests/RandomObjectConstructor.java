/*
 * Steps through every generated variant of one Serializable type by feeding successive seeds to a
 * shared RandomArchiveWriter. The constructor runs a seed-0 pass to learn the combination count,
 * and index starts at -1 so the first moveNext yields seed 0. setIndex regenerates current from
 * scratch, and getCurrent is null until it runs.
 */
package ru.yandex.maps.mapkit.tests;

import ru.yandex.maps.mapkit.internals.Serializable;

public final class RandomObjectConstructor<T extends Serializable>
{
  private T current;
  private final RandomArchiveWriter writer = new RandomArchiveWriter();
  private final Class<T> type;
  private final long total;
  private long index;
  
  public RandomObjectConstructor(Class<T> aType)
  {
    type = aType;
    writer.create(type, 0);
    total = writer.getTotal();
    index = -1;
  }
  
  public boolean hasNext()
  {
    return index + 1 < total;
  }
  
  public void moveNext()
  {
    if(!hasNext())
      throw new RuntimeException(String.format("All %d variants of object of type %s generated", 
        getTotal(), type.getName()));
    setIndex(index + 1);
  }
  
  public T getCurrent()
  {
    return current;
  }
  
  public void setIndex(long aIndex)
  {
    index = aIndex;
    current = writer.create(type, index);
  }
  
  public long getIndex()
  {
    return index;
  }
  
  public long getTotal()
  {
    return total;
  }
}
