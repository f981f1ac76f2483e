/*
 * Two-way registry between Java classes and native type names, filled by registerType; a lookup of
 * an unregistered class or name returns null.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.HashMap;

public class KnownClasses {
    static private HashMap<String, Class<?>> knownClasses = new HashMap<String, Class<?>>();
    static private HashMap<Class<?>, String> knownNames = new HashMap<Class<?>, String>();

    static public String getClassName(Class<?> aClass) {
        return knownNames.get(aClass);
    }

    static public void registerType(Class<?> aClass, String aName) {
        // A second registration under the same name replaces the class, but the earlier class
        // keeps its name in knownNames.
        knownClasses.put(aName, aClass);
        knownNames.put(aClass, aName);
    }

    static public Class<?> findClass(String aName) {
        return knownClasses.get(aName);
    }
}
