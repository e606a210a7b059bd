/*
 * Holds one value of a field with an optional label and flag marker, and moves it to and from a
 * Value element. ValidValues writes and reads these one per child, and Builder fills a fresh
 * instance. Each member is optional: null members write no attribute and read back as null.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One value of a field with its optional label. For a flag field, flagValue tells which of the two
 * values counts as true.
 */
public class ValidValue {

    private String value;
    private String displayLabel;
    private Boolean flagValue;

    public String getValue() {
        return value;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public Boolean getFlagValue() {
        return flagValue;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("Value");
        XmlSupport.attribute(writer, "value", value);
        XmlSupport.attribute(writer, "displayLabel", displayLabel);
        XmlSupport.attribute(writer, "flagValue", flagValue);
        writer.writeEndElement();
    }

    /**
     * The reader must be on the Value start tag. flagValue reads true only for the text true in
     * any case; any other text that is present gives false.
     */
    static ValidValue read(XMLStreamReader reader) throws XMLStreamException {
        ValidValue v = new ValidValue();
        v.value = XmlSupport.attribute(reader, "value");
        v.displayLabel = XmlSupport.attribute(reader, "displayLabel");
        v.flagValue = XmlSupport.booleanAttribute(reader, "flagValue");
        XmlSupport.readChildren(reader, null);
        return v;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, displayLabel, flagValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ValidValue))
            return false;
        ValidValue other = (ValidValue) obj;
        return Objects.equals(value, other.value) && Objects.equals(displayLabel, other.displayLabel)
                && Objects.equals(flagValue, other.flagValue);
    }

    @Override
    public String toString() {
        // A value M with label Male prints as ValidValue M (Male); without a label it prints only
        // ValidValue M.
        return "ValidValue " + value + (displayLabel == null ? "" : " (" + displayLabel + ")");
    }

    /**
     * build hands over the builder's own instance rather than a copy.
     */
    public static class Builder {
        private ValidValue v = new ValidValue();

        public Builder setValue(String value) {
            v.value = value;
            return this;
        }

        public Builder setDisplayLabel(String displayLabel) {
            v.displayLabel = displayLabel;
            return this;
        }

        public Builder setFlagValue(Boolean flagValue) {
            v.flagValue = flagValue;
            return this;
        }

        public ValidValue build() {
            return v;
        }
    }
}
