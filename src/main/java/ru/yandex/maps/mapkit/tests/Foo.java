/*
 * Foo is a test struct with a single int field, serialized as four little-endian bytes.
 */
package ru.yandex.maps.mapkit.tests;

import ru.yandex.maps.mapkit.internals.Archive;

public class Foo extends FooBarBaz {
    public int i = 0;

    public Foo() {}
    public Foo(final int aI) { i = aI; };

    @Override
    public void serialize(final Archive aArcive) {
        // The result is assigned back so that reading fills i, while writing leaves it as it was.
        i = aArcive.add(i);
    }
}
