// Stands in for the analytic-components library (outside code): writers of the common PMML 4.2
// elements (root attributes, header, extension, data dictionary, mining field).
package com.qualara.ac.acxml;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.ac.acmetadata.Variable;
import com.qualara.ac.acmetadata.VariableStorage;
import com.qualara.analyticframework.api.ApplicationInfo;

public class PMMLHelper {

    public static final String PMML_VERSION = "4.2";

    public static final String PMML_NAMESPACE = "http://www.dmg.org/PMML-4_2";

    /** The attributes of the PMML root element; call right after its start tag. */
    public static void writePMMLElementAttributre(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeDefaultNamespace(PMML_NAMESPACE);
        writer.writeAttribute("version", PMML_VERSION);
    }

    public static void writeTimestampElement(XMLStreamWriter writer, String timestamp) throws XMLStreamException {
        writer.writeStartElement("Timestamp");
        writer.writeCharacters(timestamp);
        writer.writeEndElement();
    }

    /** {@code <Header copyright description><Application name version/><Timestamp/></Header>}. */
    public static void writeHeaderElement(XMLStreamWriter writer, ApplicationInfo appInfo, String description,
            String timestamp) throws XMLStreamException {
        writer.writeStartElement("Header");
        XMLHelper.writeAttributeIfNotEmpty(writer, "copyright", appInfo.getCopyrightNotice());
        XMLHelper.writeAttributeIfNotEmpty(writer, "description", description);
        writer.writeStartElement("Application");
        XMLHelper.writeAttributeIfNotEmpty(writer, "name", appInfo.getName());
        XMLHelper.writeAttributeIfNotEmpty(writer, "version", appInfo.getVersion());
        writer.writeEndElement();
        writeTimestampElement(writer, timestamp);
        writer.writeEndElement();
    }

    public static void writeExtensionElement(XMLStreamWriter writer, String extender, String name, String value)
            throws XMLStreamException {
        writer.writeStartElement("Extension");
        XMLHelper.writeAttributeIfNotEmpty(writer, "extender", extender);
        XMLHelper.writeAttributeIfNotEmpty(writer, "name", name);
        XMLHelper.writeAttributeIfNotEmpty(writer, "value", value);
        writer.writeEndElement();
    }

    /** {@code <MiningField name usageType="predicted|active"/>}. */
    public static void writeMiningFieldElement(XMLStreamWriter writer, String name, boolean isTarget)
            throws XMLStreamException {
        writer.writeStartElement("MiningField");
        writer.writeAttribute("name", name);
        writer.writeAttribute("usageType", isTarget ? "predicted" : "active");
        writer.writeEndElement();
    }

    /** One DataField per variable; its PMML data type and optype follow the variable's storage. */
    public static void writeDataDictionaryElement(XMLStreamWriter writer, List<Variable> variables)
            throws XMLStreamException {
        writer.writeStartElement("DataDictionary");
        writer.writeAttribute("numberOfFields", String.valueOf(variables.size()));
        for (Variable v : variables) {
            writer.writeStartElement("DataField");
            writer.writeAttribute("name", v.getName());
            VariableStorage storage = v.getStorage();
            writer.writeAttribute("optype", storage == VariableStorage.String ? "categorical" : "continuous");
            writer.writeAttribute("dataType", dataType(storage));
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private static String dataType(VariableStorage storage) {
        switch (storage) {
            case Integer:
                return "integer";
            case Real:
                return "double";
            case Date:
                return "date";
            case Time:
                return "time";
            case Timestamp:
                return "dateTime";
            default:
                return "string";
        }
    }
}
