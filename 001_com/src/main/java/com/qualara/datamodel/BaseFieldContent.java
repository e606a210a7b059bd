/*
 * Groups the optional descriptive parts of a field and writes or reads them as child elements
 * inside the field's own element. BaseField.write calls write after the field's attributes.
 * BaseField.readChild offers each child element to readChild and keeps the content only once some
 * element is accepted. Each part delegates to its own type's write and read. Equality and hashing
 * cover all eight parts, and the Builder fills a single instance in place.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * What a field knows beyond its type: declared range and statistics, valid values, missing values,
 * value labels, the model that computed it, its geometry and its format. In XML these are child
 * elements of the field itself, with no element of their own.
 */
public class BaseFieldContent {

    protected Range range;
    protected ContinuousStatistics continuousStatistics;
    protected ValidValues values;
    protected ValidValues missingValues;
    protected ValidValues valueLabels;
    protected ModelField modelField;
    protected GeoElement geoElement;
    protected FieldFormat fieldFormat;

    public Range getRange() {
        return range;
    }

    public ContinuousStatistics getContinuousStatistics() {
        return continuousStatistics;
    }

    public ValidValues getValues() {
        return values;
    }

    public ValidValues getMissingValues() {
        return missingValues;
    }

    public ValidValues getValueLabels() {
        return valueLabels;
    }

    public ModelField getModelField() {
        return modelField;
    }

    public GeoElement getGeoElement() {
        return geoElement;
    }

    /**
     * Writes the parts that are present in a fixed order and skips null ones, so an empty content
     * writes nothing. readChild matches on element names, so it accepts the parts in any order.
     */
    void write(XMLStreamWriter writer) throws XMLStreamException {
        if (range != null)
            range.write(writer);
        if (continuousStatistics != null)
            continuousStatistics.write(writer);
        // The three ValidValues parts share one type. Only the element name passed here, and
        // matched again in readChild, tells them apart.
        if (values != null)
            values.write(writer, "Values");
        if (missingValues != null)
            missingValues.write(writer, "MissingValues");
        if (valueLabels != null)
            valueLabels.write(writer, "ValueLabels");
        if (modelField != null)
            modelField.write(writer);
        if (geoElement != null)
            geoElement.write(writer);
        if (fieldFormat != null)
            fieldFormat.write(writer, null);
    }

    /** Reads the child element the reader is on when it is one of the content's; false otherwise. */
    boolean readChild(XMLStreamReader reader) throws XMLStreamException {
        // Dispatches on the local name alone, so a namespace prefix does not change the match. A
        // repeated element replaces the part read before it.
        switch (reader.getLocalName()) {
        case "Range":
            range = Range.read(reader);
            return true;
        case "ContinuousStatistics":
            continuousStatistics = ContinuousStatistics.read(reader);
            return true;
        case "Values":
            values = ValidValues.read(reader);
            return true;
        case "MissingValues":
            missingValues = ValidValues.read(reader);
            return true;
        case "ValueLabels":
            valueLabels = ValidValues.read(reader);
            return true;
        case "ModelField":
            modelField = ModelField.read(reader);
            return true;
        case "GeoElement":
            geoElement = GeoElement.read(reader);
            return true;
        case "FieldFormat":
            fieldFormat = FieldFormat.read(reader);
            return true;
        // Returning false leaves this content unchanged, which lets BaseField.readChild drop a
        // content it created just to try this element.
        default:
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same eight parts that equals compares, keeping the two consistent.
        return Objects.hash(range, continuousStatistics, values, missingValues, valueLabels, modelField, geoElement,
                fieldFormat);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so it gives false without a separate check.
        if (!(obj instanceof BaseFieldContent))
            return false;
        BaseFieldContent other = (BaseFieldContent) obj;
        return Objects.equals(range, other.range) && Objects.equals(continuousStatistics, other.continuousStatistics)
                && Objects.equals(values, other.values) && Objects.equals(missingValues, other.missingValues)
                && Objects.equals(valueLabels, other.valueLabels) && Objects.equals(modelField, other.modelField)
                && Objects.equals(geoElement, other.geoElement) && Objects.equals(fieldFormat, other.fieldFormat);
    }

    public static class Builder {
        /**
         * The instance being filled. build returns this same object, so setter calls made after
         * build still change a content already handed out.
         */
        private BaseFieldContent c = new BaseFieldContent();

        public Builder setRange(Range range) {
            c.range = range;
            return this;
        }

        public Builder setValues(ValidValues values) {
            c.values = values;
            return this;
        }

        public Builder setMissingValues(ValidValues missingValues) {
            c.missingValues = missingValues;
            return this;
        }

        public Builder setValueLabels(ValidValues valueLabels) {
            c.valueLabels = valueLabels;
            return this;
        }

        public Builder setModelField(ModelField modelField) {
            c.modelField = modelField;
            return this;
        }

        public Builder setGeoElement(GeoElement geoElement) {
            c.geoElement = geoElement;
            return this;
        }

        public Builder setFieldFormat(FieldFormat fieldFormat) {
            c.fieldFormat = fieldFormat;
            return this;
        }

        public BaseFieldContent build() {
            return c;
        }
    }
}
