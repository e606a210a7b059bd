// Stands in for the analytic-components library (outside code): writers of the common StatXML
// elements (root attributes, statistics, coordinates, counts, the data model, build settings).
package com.qualara.ac.acxml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;

public class StatXMLHelper {

    public static final String STATXML_VERSION = "1.0";

    /** The attributes of the StatXML root element; call right after its start tag. */
    public static void writeStatXMLElementAttributes(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeAttribute("version", STATXML_VERSION);
    }

    /** {@code <Statistic name=".." value=".."/>}. */
    public static void writeStatisticElement(XMLStreamWriter writer, String name, Object value)
            throws XMLStreamException {
        writer.writeStartElement("Statistic");
        XMLHelper.writeAttributeIfNotEmpty(writer, "name", name);
        XMLHelper.writeAttributeIfNotEmpty(writer, "value", value);
        writer.writeEndElement();
    }

    /**
     * {@code <Coordinates feature field statistic>} holding the values as one PMML array; kind 0
     * writes them as integers, 1 as reals, any other as strings.
     */
    public static void writeCoordinatesElement(XMLStreamWriter writer, String feature, String field,
            String statistic, Object[] values, int kind) throws XMLStreamException {
        writer.writeStartElement("Coordinates");
        XMLHelper.writeAttributeIfNotEmpty(writer, "feature", feature);
        XMLHelper.writeAttributeIfNotEmpty(writer, "field", field);
        XMLHelper.writeAttributeIfNotEmpty(writer, "statistic", statistic);
        int n = values == null ? 0 : values.length;
        if (kind == 0) {
            long[] ints = new long[n];
            for (int i = 0; i < n; i++) {
                ints[i] = values[i] instanceof Boolean ? (((Boolean) values[i]) ? 1 : 0) : ((Number) values[i]).longValue();
            }
            XMLHelper.writeArrayElement(writer, ints);
        } else if (kind == 1) {
            double[] reals = new double[n];
            for (int i = 0; i < n; i++) {
                reals[i] = ((Number) values[i]).doubleValue();
            }
            XMLHelper.writeArrayElement(writer, reals);
        } else {
            String[] texts = new String[n];
            for (int i = 0; i < n; i++) {
                texts[i] = String.valueOf(values[i]);
            }
            XMLHelper.writeArrayElement(writer, texts);
        }
        writer.writeEndElement();
    }

    /** {@code <Counts total=".." .../>}; the attributes given as null are left out. */
    public static void writeCountsElement(XMLStreamWriter writer, String total, String totalWeighted,
            String valid, String validWeighted, String missing) throws XMLStreamException {
        writer.writeStartElement("Counts");
        XMLHelper.writeAttributeIfNotEmpty(writer, "total", total);
        XMLHelper.writeAttributeIfNotEmpty(writer, "totalWeighted", totalWeighted);
        XMLHelper.writeAttributeIfNotEmpty(writer, "valid", valid);
        XMLHelper.writeAttributeIfNotEmpty(writer, "validWeighted", validWeighted);
        XMLHelper.writeAttributeIfNotEmpty(writer, "missing", missing);
        writer.writeEndElement();
    }

    /** The data model's own XML element. */
    public static void writeDataModelElement(XMLStreamWriter writer, DataModel dataModel) {
        dataModel.write(writer);
    }

    /** {@code <BuildSettings>} holding the parameters, then the further ones (when not null). */
    public static void writeBuildSettingsElement(XMLStreamWriter writer, Parameters parameters, Parameters further)
            throws XMLStreamException {
        writer.writeStartElement("BuildSettings");
        parameters.writeXml(writer);
        if (further != null) {
            further.writeXml(writer);
        }
        writer.writeEndElement();
    }
}
