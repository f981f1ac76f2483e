/*
 * Baz is a test struct with a single float field, used as a type missing from the variant class
 * lists.
 */
package ru.yandex.maps.mapkit.tests;

import ru.yandex.maps.mapkit.internals.Archive;

public class Baz extends FooBarBaz {

    public float f;

    public Baz() {}

    public Baz(final float aF) {
        f = aF;
    };

    @Override
    public void serialize(final Archive aArcive) {
        // Assigning the result back lets one method both fill the field from a reader and pass it
        // unchanged to a writer.
        f = aArcive.add(f);
    }
}
