package com.qualara.analyticframework.api.streams;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;

import javax.xml.stream.FactoryConfigurationError;

import org.junit.Test;

/**
 * Test the Parameters utility class.
 */
public class TestParameters
{
    public TestParameters()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.xml cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Some tests to check the parameter tag building is working
     */
    @Test
    public void testParameters()
    {
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Utility method for creating a fully fleshed out parameters object with lots of parameters.
     *
     * @return complex parameters filled out
     */
    public static Parameters createParameters()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Utility method for asserting the various parameter values of a fully fleshed out, parameters object.
     *
     * @param namedValues The parameters to test
     */
    public static void assertParameters(Parameters namedValues)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test the by-name access of a ListParameter
     */
    @Test
    public void testListParameter()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test the by-name access of a StructParameter
     */
    @Test
    public void testStructParameter()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test the by-name access of IntValues
     */
    @Test
    public void testIntParameter()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test getting and setting real valued parameter
     */
    @Test
    public void testRealParameter()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test reading and writing a parameter to xml
     *
     * @param param Parameter to test
     */
    private void readWriteParameter(Parameter param) throws FactoryConfigurationError
    {
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test reading and writing a bool param
     */
    @Test
    public void testBoolParameter()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * <p>
     * Test reading and writing a string parameter
     * </p>
     *
     */
    @Test
    public void testStringParam()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Test Parameters equality
     */
    @Test
    public void testEquals()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

}
