/*
 * Bar is a test struct with a single string field, serialized as a length-prefixed string.
 */
package ru.yandex.maps.mapkit.tests;

import ru.yandex.maps.mapkit.internals.Archive;

class Bar extends FooBarBaz {

    public String s = null;

    public Bar() {}

    public Bar(final String aS) {
        s = aS;
    }

    @Override
    public void serialize(final Archive aArcive) {
        // The same code serves reading and writing: the archive returns the read value, or the
        // field's own value when writing.
        s = aArcive.add(s);
    }
}
