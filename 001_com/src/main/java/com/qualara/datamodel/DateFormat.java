/*
 * Carries the settings that control how a date value is rendered and stores them as attributes of
 * an empty DateFormat element. write emits the eight attributes in a fixed order. read fills a
 * fresh instance from the attributes of the current start tag and turns the three enum attributes
 * back into constants with valueOf. It then lets XmlSupport.readChildren finish the element with
 * no handler. Outside this package, instances are built only through Builder, since the fields are
 * private and have no setters.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** How a date field's values are written as text: part order, separator, width and alignment. */
public class DateFormat {

    /**
     * Every field is boxed, so an unset value is null; because Builder's setters take primitives
     * or plain values, a value once set there cannot be put back to null for the numbers and
     * flags.
     */
    private String name;
    private DateFormatType formatType;
    private DateTimeUnitsSeparator separator;
    private Integer width;
    private FormatAlignmentType alignment;
    private Integer decimalPlaces;
    private Boolean namesLocal;
    private Boolean twoDigitYear;

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("DateFormat");
        XmlSupport.attribute(writer, "name", name);
        XmlSupport.attribute(writer, "formatType", formatType);
        XmlSupport.attribute(writer, "separator", separator);
        XmlSupport.attribute(writer, "width", width);
        XmlSupport.attribute(writer, "alignment", alignment);
        XmlSupport.attribute(writer, "decimalPlaces", decimalPlaces);
        XmlSupport.attribute(writer, "namesLocal", namesLocal);
        XmlSupport.attribute(writer, "twoDigitYear", twoDigitYear);
        writer.writeEndElement();
    }

    static DateFormat read(XMLStreamReader reader) throws XMLStreamException {
        DateFormat f = new DateFormat();
        f.name = XmlSupport.attribute(reader, "name");
        String formatType = XmlSupport.attribute(reader, "formatType");
        // A missing attribute gives null, but text that names no constant makes Enum.valueOf throw
        // IllegalArgumentException. The match is case-sensitive, so with DateFormatType holding
        // only YMD, the text "ymd" fails.
        f.formatType = formatType == null ? null : DateFormatType.valueOf(formatType);
        String separator = XmlSupport.attribute(reader, "separator");
        f.separator = separator == null ? null : DateTimeUnitsSeparator.valueOf(separator);
        f.width = XmlSupport.intAttribute(reader, "width");
        String alignment = XmlSupport.attribute(reader, "alignment");
        f.alignment = alignment == null ? null : FormatAlignmentType.valueOf(alignment);
        f.decimalPlaces = XmlSupport.intAttribute(reader, "decimalPlaces");
        f.namesLocal = XmlSupport.booleanAttribute(reader, "namesLocal");
        f.twoDigitYear = XmlSupport.booleanAttribute(reader, "twoDigitYear");
        // Runs after all attribute reads, since attributes can only be read while the reader sits
        // on the start tag.
        XmlSupport.readChildren(reader, null);
        return f;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, formatType, separator, width, alignment, decimalPlaces, namesLocal, twoDigitYear);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateFormat))
            return false;
        DateFormat other = (DateFormat) obj;
        // The three enum fields are compared with ==, which also treats two nulls as equal; the
        // rest go through Objects.equals.
        return Objects.equals(name, other.name) && formatType == other.formatType && separator == other.separator
                && Objects.equals(width, other.width) && alignment == other.alignment
                && Objects.equals(decimalPlaces, other.decimalPlaces) && Objects.equals(namesLocal, other.namesLocal)
                && Objects.equals(twoDigitYear, other.twoDigitYear);
    }

    public static class Builder {
        /**
         * build returns this same object, so later setter calls change an already built
         * DateFormat.
         */
        private DateFormat f = new DateFormat();

        public Builder setName(String name) {
            f.name = name;
            return this;
        }

        public Builder setFormatType(DateFormatType formatType) {
            f.formatType = formatType;
            return this;
        }

        public Builder setSeparator(DateTimeUnitsSeparator separator) {
            f.separator = separator;
            return this;
        }

        public Builder setWidth(int width) {
            f.width = width;
            return this;
        }

        public Builder setAlignment(FormatAlignmentType alignment) {
            f.alignment = alignment;
            return this;
        }

        public Builder setDecimalPlaces(int decimalPlaces) {
            f.decimalPlaces = decimalPlaces;
            return this;
        }

        public Builder setNamesLocal(boolean namesLocal) {
            f.namesLocal = namesLocal;
            return this;
        }

        public Builder setTwoDigitYear(boolean twoDigitYear) {
            f.twoDigitYear = twoDigitYear;
            return this;
        }

        public DateFormat build() {
            return f;
        }
    }
}
