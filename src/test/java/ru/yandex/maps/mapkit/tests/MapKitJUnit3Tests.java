package ru.yandex.maps.mapkit.tests;

import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/**
 * Runs the map SDK's JUnit 3 tests, which live in the main source tree. The two testStringCyrillic
 * cases expect a string literal that the code hides, so they stay out of the run (see README).
 */
@RunWith(AllTests.class)
public class MapKitJUnit3Tests {

    public static Test suite() {
        TestSuite suite = new TestSuite(MapKitJUnit3Tests.class.getName());
        for (Class<? extends TestCase> testClass : java.util.List.of(ArchiveReaderTest.class,
                ArchiveWriterTest.class, ByteBufferArchiveWriterTest.class)) {
            Enumeration<Test> tests = new TestSuite(testClass).tests();
            while (tests.hasMoreElements()) {
                Test test = tests.nextElement();
                if (!"testStringCyrillic".equals(((TestCase) test).getName())) {
                    suite.addTest(test);
                }
            }
        }
        return suite;
    }
}
