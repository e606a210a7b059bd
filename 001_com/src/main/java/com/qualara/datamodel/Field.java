/*
 * Describes one data-model field and serializes it by filling in the hooks of BaseField.
 * writeAttributes and readAttributes add maxStringLength to the inherited attributes.
 * writeChildren adds a nested BaseField element, and readChild recognizes that element before
 * falling back to the parent. write and read fix the element name as Field, and toXmlString and
 * fromXmlString wrap them through XmlSupport to work on a standalone string.
 */
package com.qualara.datamodel;

import com.qualara.datamodel.BaseField.FieldBuilder;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A field of a data model. Written as a Field element whose attributes are the field's type and
 * whose children are its content and, for a LIST field, the BaseField of its elements.
 */
public class Field extends BaseField {

    protected BaseField baseField;
    protected Integer maxStringLength;

    public Field() {
    }

    /**
     * Sets the inherited name, measure, storage and role; baseField and maxStringLength stay null.
     */
    public Field(String name, Measure measure, Storage storage, Role role) {
        this.name = name;
        this.measure = measure;
        this.storage = storage;
        this.role = role;
    }

    public BaseField getBaseField() {
        return baseField;
    }

    public void write(XMLStreamWriter writer) throws XMLStreamException {
        write(writer, "Field");
    }

    /** With the reader on a Field start tag; leaves it on the end tag. */
    public void read(XMLStreamReader reader) throws XMLStreamException {
        readElement(reader);
    }

    public String toXmlString() {
        return XmlSupport.toXmlString(this::write, Field.class);
    }

    public static Field fromXmlString(String xml) {
        Field field = new Field();
        XmlSupport.fromXmlString(xml, field::read, Field.class);
        return field;
    }

    @Override
    void writeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        super.writeAttributes(writer);
        XmlSupport.attribute(writer, "maxStringLength", maxStringLength);
    }

    @Override
    void writeChildren(XMLStreamWriter writer) throws XMLStreamException {
        if (baseField != null) {
            // Written through BaseField's own write with the element name BaseField, which is the
            // name readChild below looks for.
            baseField.write(writer, "BaseField");
        }
    }

    @Override
    void readAttributes(XMLStreamReader reader) {
        super.readAttributes(reader);
        maxStringLength = XmlSupport.intAttribute(reader, "maxStringLength");
    }

    @Override
    boolean readChild(XMLStreamReader reader) throws XMLStreamException {
        // Returning true tells the caller this child is consumed; any other name goes on to
        // BaseField.readChild.
        if (reader.getLocalName().equals("BaseField")) {
            baseField = new BaseField();
            baseField.readElement(reader);
            return true;
        }
        return super.readChild(reader);
    }

    @Override
    public int hashCode() {
        // Multiplies the parent's hash by 31 before adding the hash of the two Field-only values,
        // so both levels affect the result.
        return 31 * super.hashCode() + Objects.hash(baseField, maxStringLength);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires both the Field type and equality at the BaseField level before comparing the
        // two extra values.
        if (!(obj instanceof Field) || !super.equals(obj))
            return false;
        Field other = (Field) obj;
        return Objects.equals(baseField, other.baseField) && Objects.equals(maxStringLength, other.maxStringLength);
    }

    public static class Builder extends FieldBuilder<Field, Builder> {
        public Builder() {
            super(new Field());
        }

        public Builder setBaseField(BaseField baseField) {
            f.baseField = baseField;
            return this;
        }

        /**
         * Takes a primitive, so the builder cannot reset maxStringLength to null.
         */
        public Builder setMaxStringLength(int maxStringLength) {
            f.maxStringLength = maxStringLength;
            return this;
        }
    }
}
