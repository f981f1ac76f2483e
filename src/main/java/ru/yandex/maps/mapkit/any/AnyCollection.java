/*
 * Abstract serializable container whose items are set by value and looked up by their class,
 * returning the typed item.
 */
package ru.yandex.maps.mapkit.any;

import ru.yandex.maps.mapkit.internals.Serializable;

public abstract class AnyCollection<T extends Serializable> extends Serializable {
    public abstract <TValue extends T> TValue getItem(Class<TValue> aClass);

    public abstract boolean hasItem(Class<? extends T> aClass);

    public abstract <TValue extends T> void setItem(TValue aItem);
}
