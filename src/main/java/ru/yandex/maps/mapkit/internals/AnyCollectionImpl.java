/*
 * Keeps a map from each item's runtime class to the item. It serializes as a count followed by,
 * for each entry, a registered class name and then the item's own fields. serialize picks reading
 * or writing from the archive's direction, and reading replaces the whole contents.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.HashMap;
import java.util.Map;

import ru.yandex.maps.mapkit.any.AnyCollection;

/**
 * Коллекция объектов, в которой каждый объект хранится под своим классом.
 */
public final class AnyCollectionImpl<T extends Serializable> extends AnyCollection<T> {
    /**
     * Keyed by exact runtime class, so setting a second item of the same class replaces the first.
     */
    private final HashMap<Class<?>, T> objects = new HashMap<Class<?>, T>();

    @Override
    public boolean hasItem(Class<? extends T> aClass) {
        return objects.containsKey(aClass);
    }

    @Override
    public <TValue extends T> TValue getItem(Class<TValue> aClass) {
        // A lookup by a superclass of the stored item's class finds nothing and returns null.
        return !hasItem(aClass) ? null : aClass.cast(objects.get(aClass));
    }

    @Override
    public <TValue extends T> void setItem(TValue aItem) {
        objects.put(aItem.getClass(), aItem);
    }

    @SuppressWarnings("unchecked")
    private void read(Archive aArchive) {
        final int size = aArchive.add(0);
        objects.clear();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; ++i) {
            String className = aArchive.add((String) null);
            Class<T> clazz = (Class<T>) KnownClasses.findClass(className);
            if (clazz == null) {
                throw new RuntimeException(String.format("Unknown class name \"%s\"", className));
            }
            // addStruct with null builds a fresh instance of the named class before reading its
            // fields into it.
            objects.put(clazz, aArchive.addStruct((T) null, clazz));
        }
    }

    private void write(Archive aArchive) {
        aArchive.add(objects.size());
        for (Map.Entry<Class<?>, T> it : objects.entrySet()) {
            aArchive.add(KnownClasses.getClassName(it.getValue().getClass()));
            it.getValue().serialize(aArchive);
        }
    }

    @Override
    public void serialize(Archive aArchive) {
        if (aArchive.isRead()) {
            read(aArchive);
        } else {
            write(aArchive);
        }
    }
}
