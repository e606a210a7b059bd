/*
 * Holds one field's name, valid count and optional continuous statistics. write emits a
 * FieldSummary element with both attributes and, when present, a nested ContinuousStatisticsExt.
 * read restores the same three values. The Builder fills one instance in place and returns it from
 * build.
 */
package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.XmlSupport;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Summary of one field over the data: its count of valid values and, if continuous, its statistics. */
public class FieldSummary {

    private String fieldName;
    private Integer validCount;
    private ContinuousStat continuousStatisticsExt;

    public String getFieldName() {
        return fieldName;
    }

    public Integer getValidCount() {
        return validCount;
    }

    public ContinuousStat getContinuousStatisticsExt() {
        return continuousStatisticsExt;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("FieldSummary");
        XmlSupport.attribute(writer, "fieldName", fieldName);
        XmlSupport.attribute(writer, "validCount", validCount);
        // Leaving the element out when there are no statistics lets read restore null.
        if (continuousStatisticsExt != null) {
            continuousStatisticsExt.write(writer);
        }
        writer.writeEndElement();
    }

    /** Other summary elements and attributes a data source writes are skipped. */
    static FieldSummary read(XMLStreamReader reader) throws XMLStreamException {
        FieldSummary fs = new FieldSummary();
        fs.fieldName = XmlSupport.attribute(reader, "fieldName");
        String validCount = XmlSupport.attribute(reader, "validCount");
        // The text is parsed as a double and then truncated, so "12.0" and "1.2E1" give 12 and
        // "12.7" gives 12. Non-numeric text throws NumberFormatException, and an absent attribute
        // stays null.
        fs.validCount = validCount == null ? null : (int) Double.parseDouble(validCount);
        XmlSupport.readChildren(reader, r -> {
            // Returning false hands any other child back to readChildren. If several
            // ContinuousStatisticsExt children appear, the last one is kept.
            if (!r.getLocalName().equals("ContinuousStatisticsExt"))
                return false;
            fs.continuousStatisticsExt = ContinuousStat.read(r);
            return true;
        });
        return fs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, validCount, continuousStatisticsExt);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FieldSummary))
            return false;
        FieldSummary other = (FieldSummary) obj;
        // Null-safe on all three values, consistent with hashCode.
        return Objects.equals(fieldName, other.fieldName) && Objects.equals(validCount, other.validCount)
                && Objects.equals(continuousStatisticsExt, other.continuousStatisticsExt);
    }

    public static class Builder {
        /**
         * Setters write into this single instance, and build returns it without copying.
         */
        private FieldSummary fs = new FieldSummary();

        public Builder setFieldName(String fieldName) {
            fs.fieldName = fieldName;
            return this;
        }

        public Builder setValidCount(Integer validCount) {
            fs.validCount = validCount;
            return this;
        }

        public Builder setContinuousStatisticsExt(ContinuousStat continuousStatisticsExt) {
            fs.continuousStatisticsExt = continuousStatisticsExt;
            return this;
        }

        public FieldSummary build() {
            return fs;
        }
    }
}
