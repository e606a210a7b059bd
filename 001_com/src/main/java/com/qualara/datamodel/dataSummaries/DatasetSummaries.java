/*
 * Holds the field summaries of a data set and moves them to and from a DatasetSummaries XML
 * element, through an open stream or a whole XML string. Each entry point runs the private
 * writeElement or readElement through XmlSupport, which reports failures as DataModelException
 * naming this class. Without field summaries the element is written empty.
 */
package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.XmlSupport;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Summaries of a data set computed over its data, so far those of its fields. */
public class DatasetSummaries implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {

    private FieldSummaries fieldSummaries;

    public FieldSummaries getFieldSummaries() {
        return fieldSummaries;
    }

    @Override
    public void write(XMLStreamWriter writer) {
        XmlSupport.write(this::writeElement, writer, DatasetSummaries.class);
    }

    @Override
    public void read(XMLStreamReader reader) {
        XmlSupport.read(this::readElement, reader, DatasetSummaries.class);
    }

    private void writeElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("DatasetSummaries");
        if (fieldSummaries != null) {
            fieldSummaries.write(writer);
        }
        writer.writeEndElement();
    }

    private void readElement(XMLStreamReader reader) throws XMLStreamException {
        // Only a FieldSummaries child is read and other children are skipped. If several
        // FieldSummaries appear, the last one is kept.
        XmlSupport.readChildren(reader, r -> {
            if (!r.getLocalName().equals("FieldSummaries"))
                return false;
            fieldSummaries = FieldSummaries.read(r);
            return true;
        });
    }

    public String toXmlString() {
        return XmlSupport.toXmlString(this::writeElement, DatasetSummaries.class);
    }

    /**
     * Parses a whole document. For example, <DatasetSummaries/> gives an instance whose
     * getFieldSummaries returns null.
     */
    public static DatasetSummaries fromXmlString(String xml) {
        DatasetSummaries summaries = new DatasetSummaries();
        XmlSupport.fromXmlString(xml, summaries::readElement, DatasetSummaries.class);
        return summaries;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fieldSummaries);
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances without field summaries are equal.
        return obj instanceof DatasetSummaries && Objects.equals(fieldSummaries, ((DatasetSummaries) obj).fieldSummaries);
    }

    public static class Builder {
        private DatasetSummaries summaries = new DatasetSummaries();

        public Builder setFieldSummaries(FieldSummaries fieldSummaries) {
            summaries.fieldSummaries = fieldSummaries;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public DatasetSummaries build() {
            return summaries;
        }
    }
}
