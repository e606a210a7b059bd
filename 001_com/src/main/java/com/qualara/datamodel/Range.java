/*
 * Holds a field's minimum and maximum and moves them to and from a Range element. The Builder
 * overload chosen sets the number's kind: an int or long argument stores a Long, a double stores a
 * Double. numberAttribute restores the same kind from the written text, so a Range reads back
 * equal.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Declared bounds of a continuous field. The bounds keep their kind: a Long for an integer field, a
 * Double otherwise.
 */
public class Range {

    private Number minValue;
    private Number maxValue;

    public Number getMinValue() {
        return minValue;
    }

    public Number getMaxValue() {
        return maxValue;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("Range");
        XmlSupport.attribute(writer, "minValue", minValue);
        XmlSupport.attribute(writer, "maxValue", maxValue);
        writer.writeEndElement();
    }

    /**
     * Reading "3" gives Long 3 and reading "7.5" gives Double 7.5. A missing attribute leaves that
     * bound null.
     */
    static Range read(XMLStreamReader reader) throws XMLStreamException {
        Range range = new Range();
        range.minValue = XmlSupport.numberAttribute(reader, "minValue");
        range.maxValue = XmlSupport.numberAttribute(reader, "maxValue");
        XmlSupport.readChildren(reader, null);
        return range;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minValue, maxValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Range))
            return false;
        Range other = (Range) obj;
        // Long 3 and Double 3.0 are not equal under Objects.equals, so Ranges with bounds 3 and
        // 3.0 differ.
        return Objects.equals(minValue, other.minValue) && Objects.equals(maxValue, other.maxValue);
    }

    @Override
    public String toString() {
        // Prints both bounds as they are stored, for example Range [3, 7.5], and prints null for
        // an unset bound.
        return "Range [" + minValue + ", " + maxValue + "]";
    }

    public static class Builder {
        private Range range = new Range();

        public Builder setMinValue(long minValue) {
            range.minValue = minValue;
            return this;
        }

        public Builder setMinValue(double minValue) {
            range.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(long maxValue) {
            range.maxValue = maxValue;
            return this;
        }

        public Builder setMaxValue(double maxValue) {
            range.maxValue = maxValue;
            return this;
        }

        public Range build() {
            return range;
        }
    }
}
