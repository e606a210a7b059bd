/*
 * Wraps an optional DateFormat as the single child of a FieldFormat element. write can tag the
 * element with the owning field's name, but read ignores that attribute. FieldFormats reads the
 * name itself and uses it as the key of its map.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Display format of a field; so far only a date format. */
public class FieldFormat {

    private DateFormat dateFormat;

    /** field names the field when the format stands in FieldFormats; null inside a field. */
    void write(XMLStreamWriter writer, String field) throws XMLStreamException {
        writer.writeStartElement("FieldFormat");
        XmlSupport.attribute(writer, "field", field);
        if (dateFormat != null) {
            dateFormat.write(writer);
        }
        writer.writeEndElement();
    }

    /**
     * Children other than DateFormat return false and are left to XmlSupport.readChildren; if
     * DateFormat appears twice, the later one replaces the first.
     */
    static FieldFormat read(XMLStreamReader reader) throws XMLStreamException {
        FieldFormat f = new FieldFormat();
        XmlSupport.readChildren(reader, r -> {
            if (!r.getLocalName().equals("DateFormat"))
                return false;
            f.dateFormat = DateFormat.read(r);
            return true;
        });
        return f;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(dateFormat);
    }

    @Override
    public boolean equals(Object obj) {
        // No field name is stored here, so formats for two different fields are equal whenever
        // their date formats are.
        return obj instanceof FieldFormat && Objects.equals(dateFormat, ((FieldFormat) obj).dateFormat);
    }

    public static class Builder {
        private FieldFormat f = new FieldFormat();

        public Builder setDateFormat(DateFormat dateFormat) {
            f.dateFormat = dateFormat;
            return this;
        }

        public FieldFormat build() {
            return f;
        }
    }
}
