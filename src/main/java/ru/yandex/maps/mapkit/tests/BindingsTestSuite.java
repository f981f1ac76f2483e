/*
 * Builds a JUnit suite named after this class and returns it with no tests added.
 */
package ru.yandex.maps.mapkit.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BindingsTestSuite {
    
    public static Test suite() {
        TestSuite suite = new TestSuite(BindingsTestSuite.class.getName());

        return suite;
    }
}
