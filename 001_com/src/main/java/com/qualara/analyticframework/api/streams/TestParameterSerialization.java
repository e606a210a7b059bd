/*
 * Declares a JUnit 4 test class whose constructor and all nine @Test methods do one thing: throw
 * java.lang.Error with a fixed message. JUnit 4 creates a new instance of the class before running
 * each test method. The constructor therefore throws first, and every test is reported as an error
 * before its own body runs. The members share no state and need no particular call order.
 */
package com.qualara.analyticframework.api.streams;

import java.util.Properties;

import org.junit.Test;

/**
 * Test the serialization/deserialization of parameters
 */
public class TestParameterSerialization
{
    /**
     * Properties shared by the tests
     */
    private static Properties XML;

    /**
     * This is the only constructor and it takes no arguments, so it meets JUnit 4's rule of one
     * public constructor. JUnit calls it once for each of the nine test methods.
     */
    public TestParameterSerialization()
    {
        // Error is unchecked, so no throws clause is needed. Because the throw escapes the
        // constructor, no instance is ever produced, and JUnit cannot reach any @Test body below.
        throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.xml cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Test that a string param is properly written out.
     */
    @Test
    public void testWriteStringParameter()
    {
        // The throw comes before any statement that could assert. Even if called on an instance,
        // this test cannot pass.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test that a string param is properly read and deserialized.
     */
    @Test
    public void testReadStringParameter()
    {
        // JUnit 4 reports an AssertionError as a failure and any other Throwable as an error. This
        // plain Error is therefore counted as an error, not as a wrong read value.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Test that a real param is properly written to the stream.
     */
    @Test
    public void testWriteRealParameter()
    {
        // The method has no normal return path, so a caller such as JUnit's runner always sees it
        // complete abruptly.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test that a real param is properly read and deserialized.
     */
    @Test
    public void testReadRealParameter()
    {
        // Like the other methods, it ignores all state and inputs, so repeated runs always end the
        // same way.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Test that a int param is properly written to the stream.
     */
    @Test
    public void testWriteIntParameter()
    {
        // The message is a constant string literal, so this test produces identical output on
        // every run.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test that a int param is properly read and deserialized.
     */
    @Test
    public void testReadIntParameter()
    {
        // This is the read counterpart of the int write test above. Both throw, so neither result
        // depends on the other.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Test that a struct param is properly written to the stream.
     */
    @Test
    public void testWriteStructParameter()
    {
        // This is the only struct test declared in the class. It throws unconditionally like the
        // rest, so nothing about struct values is checked.
        throw new Error("Unresolved compilation problem: \n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test that a list param is properly written to the stream.
     */
    @Test
    public void testWriteListParameter()
    {
        // Test methods run in no guaranteed order under JUnit 4, but that does not matter here:
        // each method ends the same way on its own.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test that a list param is properly read and deserialized.
     */
    @Test
    public void testReadListParameter()
    {
        // This is the last of the nine tests. Its outcome, an error from the unconditional throw,
        // matches every other test in the class.
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }
}
