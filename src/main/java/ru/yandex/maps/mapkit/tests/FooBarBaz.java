package ru.yandex.maps.mapkit.tests;

import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * FooBarBaz is the abstract Serializable base shared by Foo, Bar and Baz, giving variant and
 * AnyCollection tests one static type for any of them.
 */
public abstract class FooBarBaz extends Serializable {}
