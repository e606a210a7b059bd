/*
 * Holds the description of a model-computed field and moves it to and from a ModelField XML
 * element. Builder fills a fresh instance member by member. write puts each non-null member out as
 * an attribute, and read rebuilds an instance from those attributes, so a written instance reads
 * back equal. Enum members travel as their value text, and modelFieldGroup travels under the
 * attribute name group.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Marks a field as computed by a model: what it holds (role, or a rule part), for which target
 * field and storage, and for which category value, group or tag.
 */
public class ModelField {

    private ModelFieldRole role;
    private String extendedRole;
    private RuleFeature ruleFeature;
    private String targetField;
    private Storage targetFieldStorage;
    private String value;
    private String modelFieldGroup;
    private String tag;

    public ModelFieldRole getRole() {
        return role;
    }

    public String getExtendedRole() {
        return extendedRole;
    }

    public RuleFeature getRuleFeature() {
        return ruleFeature;
    }

    public String getTargetField() {
        return targetField;
    }

    public Storage getTargetFieldStorage() {
        return targetFieldStorage;
    }

    public String getValue() {
        return value;
    }

    public String getModelFieldGroup() {
        return modelFieldGroup;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Writes an empty element. XmlSupport.attribute drops null members, so an unset member leaves
     * no attribute and reads back as null.
     */
    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("ModelField");
        XmlSupport.attribute(writer, "role", role);
        XmlSupport.attribute(writer, "extendedRole", extendedRole);
        XmlSupport.attribute(writer, "ruleFeature", ruleFeature);
        XmlSupport.attribute(writer, "targetField", targetField);
        XmlSupport.attribute(writer, "targetFieldStorage", targetFieldStorage);
        XmlSupport.attribute(writer, "value", value);
        XmlSupport.attribute(writer, "group", modelFieldGroup);
        XmlSupport.attribute(writer, "tag", tag);
        writer.writeEndElement();
    }

    /**
     * Must be called with the reader on the ModelField start tag, since attributes can only be
     * read there; it returns with the reader on the matching end tag.
     */
    static ModelField read(XMLStreamReader reader) throws XMLStreamException {
        ModelField mf = new ModelField();
        // fromString matches ignoring case and throws IllegalArgumentException on text that
        // matches no value, for example role="score". A missing attribute gives null.
        mf.role = ModelFieldRole.fromString(XmlSupport.attribute(reader, "role"));
        mf.extendedRole = XmlSupport.attribute(reader, "extendedRole");
        mf.ruleFeature = RuleFeature.fromString(XmlSupport.attribute(reader, "ruleFeature"));
        mf.targetField = XmlSupport.attribute(reader, "targetField");
        mf.targetFieldStorage = Storage.fromString(XmlSupport.attribute(reader, "targetFieldStorage"));
        mf.value = XmlSupport.attribute(reader, "value");
        mf.modelFieldGroup = XmlSupport.attribute(reader, "group");
        mf.tag = XmlSupport.attribute(reader, "tag");
        // Skips any child elements and leaves the reader on this element's end tag, which the
        // caller's child loop relies on.
        XmlSupport.readChildren(reader, null);
        return mf;
    }

    @Override
    public int hashCode() {
        // Covers the same eight members as equals, so equal instances hash alike.
        return Objects.hash(role, extendedRole, ruleFeature, targetField, targetFieldStorage, value, modelFieldGroup, tag);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelField))
            return false;
        ModelField other = (ModelField) obj;
        // Enum members compare by identity and strings compare null-safely, so two instances with
        // every member null are equal.
        return role == other.role && Objects.equals(extendedRole, other.extendedRole)
                && ruleFeature == other.ruleFeature && Objects.equals(targetField, other.targetField)
                && targetFieldStorage == other.targetFieldStorage && Objects.equals(value, other.value)
                && Objects.equals(modelFieldGroup, other.modelFieldGroup) && Objects.equals(tag, other.tag);
    }

    /**
     * build returns the builder's own instance, not a copy, so setter calls made after build still
     * change it.
     */
    public static class Builder {
        private ModelField mf = new ModelField();

        public Builder setRole(ModelFieldRole role) {
            mf.role = role;
            return this;
        }

        public Builder setExtendedRole(String extendedRole) {
            mf.extendedRole = extendedRole;
            return this;
        }

        public Builder setRuleFeature(RuleFeature ruleFeature) {
            mf.ruleFeature = ruleFeature;
            return this;
        }

        public Builder setTargetField(String targetField) {
            mf.targetField = targetField;
            return this;
        }

        public Builder setTargetFieldStorage(Storage targetFieldStorage) {
            mf.targetFieldStorage = targetFieldStorage;
            return this;
        }

        public Builder setValue(String value) {
            mf.value = value;
            return this;
        }

        public Builder setModelFieldGroup(String modelFieldGroup) {
            mf.modelFieldGroup = modelFieldGroup;
            return this;
        }

        public Builder setTag(String tag) {
            mf.tag = tag;
            return this;
        }

        public ModelField build() {
            return mf;
        }
    }
}
