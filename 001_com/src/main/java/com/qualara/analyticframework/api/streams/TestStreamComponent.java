package com.qualara.analyticframework.api.streams;

import com.qualara.analyticframework.api.parameters.Parameters;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * Test StreamComponents
 */
public class TestStreamComponent
{
    /**
     * Component format with all attributes
     */
    private static final String FULL_FORMAT = "<component id=\"{0}\" componentId=\"{1}\" moduleId=\"{2}\" cacheOutput=\"{3}\">{4}</component>";

    /**
     * Component no id format
     */
    private static final String NO_ID = "<component componentId=\"{1}\" moduleId=\"{2}\" cacheOutput=\"{3}\">{4}</component>";

    /**
     * Component no component id
     */
    private static final String NO_COMPONENT_ID = "<component id=\"{0}\" moduleId=\"{2}\" cacheOutput=\"{3}\">{4}</component>";

    /**
     * Component no module id
     */
    private static final String NO_MODULE_ID = "<component id=\"{0}\" componentId=\"{1}\" cacheOutput=\"{3}\">{4}</component>";

    /**
     * Component no cache
     */
    private static final String NO_CACHE_OUTPUT = "<component id=\"{0}\" componentId=\"{1}\" moduleId=\"{2}\">{4}</component>";

    /**
     * Component no parameters
     */
    private static final String NO_PARAMETERS = "<component id=\"{0}\" componentId=\"{1}\" moduleId=\"{2}\" cacheOutput=\"{3}\"></component>";

    public TestStreamComponent()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.xml cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test writing a full component
     */
    @Test
    public void testWriteFull()
    {
        throw new Error("Unresolved compilation problem: \n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test getting a component without required values
     */
    @Test
    public void testWriteNoRequired()
    {
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Test reading full component
     */
    @Test
    public void testReadFull()
    {
        throw new Error("Unresolved compilation problem: \n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test reading a component without cache output
     */
    @Test
    public void testReadNoCache()
    {
        throw new Error("Unresolved compilation problem: \n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test reading components that lack required values
     */
    @Test
    public void testReadNoRequiredValues()
    {
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tXmlUtils cannot be resolved\n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n");
    }

    /**
     * Format the component parameters
     *
     * @param id ID of the component
     *
     * @param componentId Component ID
     * @param moduleId Module ID of the component
     * @param cacheOutput Whether to cache the output of the component
     * @param complete Whether to include the parameters
     * @param parameters The stuff to show in the parameters section
     *
     * @return String to parse/read
     */
    private static final String format(String id, String componentId, String moduleId, String cacheOutput, boolean complete, Parameters parameters)
            throws XMLStreamException, FactoryConfigurationError
    {
        throw new Error("Unresolved compilation problem: \n\tXmlUtils cannot be resolved\n");
    }

    /**
     * Test the basic data
     */
    @Test
    public void testBasics()
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Round trip test that an object is properly serialized and deserialized
     */
    @Test
    public void testRoundTrip()
    {
        throw new Error("Unresolved compilation problems: \n\tXmlUtils cannot be resolved\n\tXmlUtils cannot be resolved\n");
    }
}
