/*
 * Holds a field's descriptive attributes and optional content, and moves them to and from XML
 * through StAX. Writing puts the scalar members out as attributes of one element, then the
 * content's child elements, then whatever writeChildren adds. Reading takes the attributes first
 * and then passes readChild to XmlSupport.readChildren as the handler for child elements, which
 * fills the content. Equality and hashing cover all nine members. The generic FieldBuilder lets
 * subclasses reuse the setters while chained calls still return their own builder type.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Name, type and content of a field. A Field is one; a LIST field also carries the BaseField of
 * its elements.
 */
public class BaseField {

    protected String name;
    protected String displayLabel;
    protected Storage storage;
    protected Measure measure;
    protected Role role;
    /** PRIMITIVE unless set, so fields made without a structure count as single values. */
    protected Structure structure = Structure.PRIMITIVE;
    protected Integer elementCount;
    /** Nesting depth of the lists of a geo field. */
    protected Integer depth;
    protected BaseFieldContent baseFieldContent;

    public String getName() {
        return name;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public Storage getStorage() {
        return storage;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Role getRole() {
        return role;
    }

    public Structure getStructure() {
        return structure;
    }

    public Integer getElementCount() {
        return elementCount;
    }

    public Integer getDepth() {
        return depth;
    }

    public BaseFieldContent getBaseFieldContent() {
        return baseFieldContent;
    }

    /**
     * The caller names the element, so the same field can be written under different tag names.
     * StAX needs attributes written right after the start tag, which is why writeAttributes runs
     * before any content or child element.
     */
    void write(XMLStreamWriter writer, String element) throws XMLStreamException {
        writer.writeStartElement(element);
        writeAttributes(writer);
        if (baseFieldContent != null) {
            baseFieldContent.write(writer);
        }
        writeChildren(writer);
        writer.writeEndElement();
    }

    void writeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        XmlSupport.attribute(writer, "name", name);
        XmlSupport.attribute(writer, "displayLabel", displayLabel);
        XmlSupport.attribute(writer, "storage", storage);
        XmlSupport.attribute(writer, "measure", measure);
        XmlSupport.attribute(writer, "role", role);
        XmlSupport.attribute(writer, "structure", structure);
        XmlSupport.attribute(writer, "elementCount", elementCount);
        XmlSupport.attribute(writer, "depth", depth);
    }

    /**
     * Writes nothing here. A subclass can override it to add its own child elements after the
     * content's.
     */
    void writeChildren(XMLStreamWriter writer) throws XMLStreamException {
    }

    /** With the reader on the field's start tag; leaves it on the end tag. */
    void readElement(XMLStreamReader reader) throws XMLStreamException {
        // A subclass that overrides readChild can claim further child elements, because this
        // method passes readChild itself as the handler.
        readAttributes(reader);
        XmlSupport.readChildren(reader, this::readChild);
    }

    void readAttributes(XMLStreamReader reader) {
        name = XmlSupport.attribute(reader, "name");
        displayLabel = XmlSupport.attribute(reader, "displayLabel");
        storage = Storage.fromString(XmlSupport.attribute(reader, "storage"));
        measure = Measure.fromString(XmlSupport.attribute(reader, "measure"));
        role = Role.fromString(XmlSupport.attribute(reader, "role"));
        String _structure = XmlSupport.attribute(reader, "structure");
        // A missing structure attribute reads as PRIMITIVE. This matches the default of a field
        // built without setting a structure.
        structure = _structure == null ? Structure.PRIMITIVE : Structure.fromString(_structure);
        elementCount = XmlSupport.intAttribute(reader, "elementCount");
        depth = XmlSupport.intAttribute(reader, "depth");
    }

    /** Content elements go to the field's content, which is made on the first of them. */
    boolean readChild(XMLStreamReader reader) throws XMLStreamException {
        // A fresh content is tried first and stored only if it accepts the element. So a field
        // with no content children keeps a null content and equals one built without content.
        BaseFieldContent content = baseFieldContent == null ? new BaseFieldContent() : baseFieldContent;
        if (!content.readChild(reader)) {
            return false;
        }
        baseFieldContent = content;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine members that equals compares, so equal fields get equal hashes.
        return Objects.hash(name, displayLabel, storage, measure, role, structure, elementCount, depth, baseFieldContent);
    }

    /** Subclasses (anonymous ones too) equal a plain instance with the same members. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof BaseField))
            return false;
        BaseField other = (BaseField) obj;
        return Objects.equals(name, other.name) && Objects.equals(displayLabel, other.displayLabel)
                && storage == other.storage && measure == other.measure && role == other.role
                && structure == other.structure && Objects.equals(elementCount, other.elementCount)
                && Objects.equals(depth, other.depth) && Objects.equals(baseFieldContent, other.baseFieldContent);
    }

    @Override
    public String toString() {
        // Shows only the name and the four enum-like members; the label, counts, depth and content
        // are left out.
        return name + " (" + storage + ", " + measure + ", " + role + ", " + structure + ")";
    }

    /**
     * Setters shared by the builders of BaseField and Field; B is the concrete builder, so chained
     * calls keep its own setters in reach.
     */
    public static class FieldBuilder<T extends BaseField, B extends FieldBuilder<T, B>> {
        /**
         * The one instance every setter changes. build hands back this same object, so setter
         * calls made after build still change the field already returned.
         */
        protected final T f;

        protected FieldBuilder(T f) {
            this.f = f;
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            // The cast is unchecked and holds only when each concrete builder names itself as B,
            // as Builder does.
            return (B) this;
        }

        public B setName(String name) {
            f.name = name;
            return self();
        }

        public B setDisplayLabel(String displayLabel) {
            f.displayLabel = displayLabel;
            return self();
        }

        public B setStorage(Storage storage) {
            f.storage = storage;
            return self();
        }

        public B setMeasure(Measure measure) {
            f.measure = measure;
            return self();
        }

        public B setRole(Role role) {
            f.role = role;
            return self();
        }

        public B setStructure(Structure structure) {
            f.structure = structure;
            return self();
        }

        public B setElementCount(Integer elementCount) {
            f.elementCount = elementCount;
            return self();
        }

        public B setDepth(Integer depth) {
            f.depth = depth;
            return self();
        }

        public B setBaseFieldContent(BaseFieldContent baseFieldContent) {
            f.baseFieldContent = baseFieldContent;
            return self();
        }

        public T build() {
            return f;
        }
    }

    /**
     * Builder for plain fields. It starts from a new BaseField whose structure is already
     * PRIMITIVE.
     */
    public static class Builder extends FieldBuilder<BaseField, Builder> {
        public Builder() {
            super(new BaseField());
        }
    }
}
