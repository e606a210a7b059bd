/*
 * Holds four optional summary numbers of a continuous field and moves them to and from a
 * ContinuousStatistics XML element as attributes. write opens the element, calls writeAttributes
 * and closes it. read builds a new instance and fills it through readAttributes while the reader
 * is still on the start tag, then hands the element's children to XmlSupport.readChildren with no
 * handler. Subclasses can add their own attributes by overriding the two protected hooks, and both
 * directions pick up the overrides.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Minimum, maximum, mean and variance of a continuous field, as a data source reports them.
 * dataSummaries.ContinuousStat extends it with the summaries' own statistics.
 */
public class ContinuousStatistics {

    /**
     * Each statistic is a boxed Double, so any of them may be null; equals and hashCode handle
     * nulls through Objects.equals and Objects.hash.
     */
    protected Double minimum;
    protected Double maximum;
    protected Double mean;
    protected Double variance;

    public Double getMinimum() {
        return minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public Double getMean() {
        return mean;
    }

    public Double getVariance() {
        return variance;
    }

    protected void writeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        XmlSupport.attribute(writer, "minimum", minimum);
        XmlSupport.attribute(writer, "maximum", maximum);
        XmlSupport.attribute(writer, "mean", mean);
        XmlSupport.attribute(writer, "variance", variance);
    }

    /**
     * Must run while the reader sits on the start tag, because StAX attribute lookups apply only
     * to the current start element; read calls it before moving on to the children.
     */
    protected void readAttributes(XMLStreamReader reader) {
        minimum = XmlSupport.doubleAttribute(reader, "minimum");
        maximum = XmlSupport.doubleAttribute(reader, "maximum");
        mean = XmlSupport.doubleAttribute(reader, "mean");
        variance = XmlSupport.doubleAttribute(reader, "variance");
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("ContinuousStatistics");
        writeAttributes(writer);
        writer.writeEndElement();
    }

    /**
     * Always creates the base class, whatever subclass wrote the element, so subclass attributes
     * in the XML are not picked up here.
     */
    static ContinuousStatistics read(XMLStreamReader reader) throws XMLStreamException {
        ContinuousStatistics stats = new ContinuousStatistics();
        stats.readAttributes(reader);
        XmlSupport.readChildren(reader, null);
        return stats;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minimum, maximum, mean, variance);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContinuousStatistics))
            return false;
        ContinuousStatistics other = (ContinuousStatistics) obj;
        return Objects.equals(minimum, other.minimum) && Objects.equals(maximum, other.maximum)
                && Objects.equals(mean, other.mean) && Objects.equals(variance, other.variance);
    }
}
