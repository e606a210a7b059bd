/*
 * Holds three record counts of a data set and moves them to and from a RecordCounts XML element,
 * either through an open stream (write and read) or through a whole XML string (toXmlString and
 * fromXmlString). All four entry points run the same private writeElement and readElement bodies
 * through XmlSupport, which turns stream errors into DataModelException naming this class. The
 * counts are Doubles, so unset ones stay null and write no attribute.
 */
package com.qualara.datamodel;

import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Record counts of a data set: unweighted, weighted and dropped. */
public class RecordCounts implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {

    private Double unweightedCounts;
    private Double weightedCount;
    private Double droppedCount;

    public Double getUnweightedCounts() {
        return unweightedCounts;
    }

    @Override
    public void write(XMLStreamWriter writer) {
        XmlSupport.write(this::writeElement, writer, RecordCounts.class);
    }

    @Override
    public void read(XMLStreamReader reader) {
        // The reader must be on the RecordCounts start tag. A count that is not a number, such as
        // "ten", throws NumberFormatException inside, and XmlSupport.read rethrows it as
        // DataModelException.
        XmlSupport.read(this::readElement, reader, RecordCounts.class);
    }

    private void writeElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("RecordCounts");
        XmlSupport.attribute(writer, "unweightedCounts", unweightedCounts);
        XmlSupport.attribute(writer, "weightedCount", weightedCount);
        XmlSupport.attribute(writer, "droppedCount", droppedCount);
        writer.writeEndElement();
    }

    private void readElement(XMLStreamReader reader) throws XMLStreamException {
        // Attributes are taken first, while the reader is still on the start tag; readChildren
        // then skips any children to the end tag.
        unweightedCounts = XmlSupport.doubleAttribute(reader, "unweightedCounts");
        weightedCount = XmlSupport.doubleAttribute(reader, "weightedCount");
        droppedCount = XmlSupport.doubleAttribute(reader, "droppedCount");
        XmlSupport.readChildren(reader, null);
    }

    public String toXmlString() {
        // Yields just the element with no XML declaration, for example <RecordCounts
        // unweightedCounts="10.0"/> for an unweighted count of 10.
        return XmlSupport.toXmlString(this::writeElement, RecordCounts.class);
    }

    public static RecordCounts fromXmlString(String xml) {
        RecordCounts counts = new RecordCounts();
        // fromXmlString moves to the root start tag before calling readElement, and the root's
        // name is not checked.
        XmlSupport.fromXmlString(xml, counts::readElement, RecordCounts.class);
        return counts;
    }

    @Override
    public int hashCode() {
        return Objects.hash(unweightedCounts, weightedCount, droppedCount);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecordCounts))
            return false;
        RecordCounts other = (RecordCounts) obj;
        return Objects.equals(unweightedCounts, other.unweightedCounts)
                && Objects.equals(weightedCount, other.weightedCount) && Objects.equals(droppedCount, other.droppedCount);
    }

    public static class Builder {
        private RecordCounts counts = new RecordCounts();

        public Builder setUnweightedCounts(double unweightedCounts) {
            counts.unweightedCounts = unweightedCounts;
            return this;
        }

        public Builder setWeightedCount(double weightedCount) {
            counts.weightedCount = weightedCount;
            return this;
        }

        public Builder setDroppedCount(double droppedCount) {
            counts.droppedCount = droppedCount;
            return this;
        }

        public RecordCounts build() {
            return counts;
        }
    }
}
