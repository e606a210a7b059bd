/*
 * Ties together the parts that describe a data set and streams them as one DataModel element.
 * writeElement emits each non-null part in a fixed order: Fields, FieldGroups, DatasetSummaries,
 * FieldFormats, RecordCounts. readElement matches children by local name, so it accepts them in
 * any order. The public write, read, toXmlString and fromXMLString methods all hand these two
 * private methods to XmlSupport. Copies made by withFields or Builder(DataModel) copy only the
 * references, so the part objects themselves are the same as in the source model.
 */
package com.qualara.datamodel;

import com.qualara.datamodel.dataSummaries.DatasetSummaries;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Describes a data set: its fields in order, plus optional field groups, data summaries, field
 * formats and record counts. Written as a DataModel element holding one element for each part.
 */
public class DataModel implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {

    /**
     * Starts as an empty Fields, so writeElement calls fields.write even for a new model unless a
     * builder sets it to null; the other parts start null and are skipped until set.
     */
    protected Fields fields = new Fields();
    protected FieldGroups fieldGroups;
    protected DatasetSummaries dataSummaries;
    protected FieldFormats fieldFormats;
    protected RecordCounts recordCounts;
    /** Builder of the data set's meta graph, if one is attached; not part of the XML. */
    protected Object metaGraphBuilder;

    public DataModel() {
    }

    /** Shares the parts of in; they are not copied. */
    private DataModel(DataModel in) {
        this.fields = in.fields;
        this.fieldGroups = in.fieldGroups;
        this.dataSummaries = in.dataSummaries;
        this.fieldFormats = in.fieldFormats;
        this.recordCounts = in.recordCounts;
        this.metaGraphBuilder = in.metaGraphBuilder;
    }

    public Fields getFields() {
        return fields;
    }

    public FieldGroups getFieldGroups() {
        return fieldGroups;
    }

    public DatasetSummaries getDataSummaries() {
        return dataSummaries;
    }

    public FieldFormats getFieldFormats() {
        return fieldFormats;
    }

    public RecordCounts getRecordCounts() {
        return recordCounts;
    }

    public Object getMetaGraphBuilder() {
        return metaGraphBuilder;
    }

    /** A new data model with newFields after this one's fields; this one is left unchanged. */
    public DataModel withFields(Field... newFields) {
        DataModel dm = new DataModel(this);
        // Only the fields reference changes in the copy; groups, summaries, formats, counts and
        // the meta graph builder stay the very objects this model holds.
        dm.fields = new Fields(fields, newFields);
        return dm;
    }

    @Override
    public void write(XMLStreamWriter writer) {
        XmlSupport.write(this::writeElement, writer, DataModel.class);
    }

    /** With the reader on the DataModel start tag; the parts it holds replace this one's. */
    @Override
    public void read(XMLStreamReader reader) {
        XmlSupport.read(this::readElement, reader, DataModel.class);
    }

    public String toXmlString() {
        return XmlSupport.toXmlString(this::writeElement, DataModel.class);
    }

    public void fromXMLString(String xml) {
        XmlSupport.fromXmlString(xml, this::readElement, DataModel.class);
    }

    private void writeElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("DataModel");
        if (fields != null)
            fields.write(writer);
        if (fieldGroups != null)
            fieldGroups.write(writer);
        if (dataSummaries != null)
            dataSummaries.write(writer);
        if (fieldFormats != null)
            fieldFormats.write(writer);
        if (recordCounts != null)
            recordCounts.write(writer);
        writer.writeEndElement();
    }

    /**
     * A recognized child replaces that part with a freshly read object. Parts with no child in the
     * XML keep whatever this model already held, so reading into a populated model merges rather
     * than resets. If a child name occurs twice, the later one wins. Unknown names return false
     * and are left to XmlSupport.readChildren.
     */
    private void readElement(XMLStreamReader reader) throws XMLStreamException {
        XmlSupport.readChildren(reader, r -> {
            switch (r.getLocalName()) {
            case "Fields":
                fields = new Fields();
                fields.read(r);
                return true;
            case "FieldGroups":
                fieldGroups = new FieldGroups();
                fieldGroups.read(r);
                return true;
            case "DatasetSummaries":
                dataSummaries = new DatasetSummaries();
                dataSummaries.read(r);
                return true;
            case "FieldFormats":
                fieldFormats = new FieldFormats();
                fieldFormats.read(r);
                return true;
            case "RecordCounts":
                recordCounts = new RecordCounts();
                recordCounts.read(r);
                return true;
            default:
                return false;
            }
        });
    }

    @Override
    public int hashCode() {
        // Leaves out metaGraphBuilder, as equals does, so two models that differ only in that
        // builder are equal and hash alike.
        return Objects.hash(fields, fieldGroups, dataSummaries, fieldFormats, recordCounts);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataModel))
            return false;
        DataModel other = (DataModel) obj;
        return Objects.equals(fields, other.fields) && Objects.equals(fieldGroups, other.fieldGroups)
                && Objects.equals(dataSummaries, other.dataSummaries) && Objects.equals(fieldFormats, other.fieldFormats)
                && Objects.equals(recordCounts, other.recordCounts);
    }

    @Override
    public String toString() {
        // Only the fields appear in the text; groups, summaries, formats and counts are not shown.
        return "DataModel " + fields;
    }

    public static class Builder {
        /**
         * build hands out this same instance, so setters called after build still change the model
         * already returned.
         */
        private DataModel dm;

        public Builder() {
            dm = new DataModel();
        }

        /** Starts from the parts of in, which stays unchanged. */
        public Builder(DataModel in) {
            // Each setter then replaces a reference in the copy, never a part inside in.
            dm = new DataModel(in);
        }

        public Builder setFields(Fields fields) {
            dm.fields = fields;
            return this;
        }

        public Builder setFieldGroups(FieldGroups fieldGroups) {
            dm.fieldGroups = fieldGroups;
            return this;
        }

        public Builder setDataSummaries(DatasetSummaries dataSummaries) {
            dm.dataSummaries = dataSummaries;
            return this;
        }

        public Builder setFieldFormats(FieldFormats fieldFormats) {
            dm.fieldFormats = fieldFormats;
            return this;
        }

        public Builder setRecordCounts(RecordCounts recordCounts) {
            dm.recordCounts = recordCounts;
            return this;
        }

        public DataModel build() {
            return dm;
        }
    }
}
