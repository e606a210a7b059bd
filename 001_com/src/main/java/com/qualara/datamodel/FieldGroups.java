/*
 * Stores named lists of field names. They are streamed as a FieldGroups element holding one
 * FieldGroup per group, and each group holds one FieldRef child per member. writeElement writes
 * names straight through the StAX writer. readElement nests two XmlSupport.readChildren passes,
 * one over the groups and one over each group's references, and collects the result into a fresh
 * map that then replaces the old one.
 */
package com.qualara.datamodel;

import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Named groups of fields, each an ordered list of field names. */
public class FieldGroups implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {

    /**
     * The LinkedHashMap keeps group order and each list keeps member order, so writing and then
     * reading back preserves both.
     */
    private Map<String, List<String>> groups = new LinkedHashMap<>();

    @Override
    public void write(XMLStreamWriter writer) {
        XmlSupport.write(this::writeElement, writer, FieldGroups.class);
    }

    @Override
    public void read(XMLStreamReader reader) {
        XmlSupport.read(this::readElement, reader, FieldGroups.class);
    }

    private void writeElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("FieldGroups");
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            writer.writeStartElement("FieldGroup");
            writer.writeAttribute("name", group.getKey());
            for (String field : group.getValue()) {
                writer.writeStartElement("FieldRef");
                writer.writeAttribute("field", field);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private void readElement(XMLStreamReader reader) throws XMLStreamException {
        Map<String, List<String>> read = new LinkedHashMap<>();
        XmlSupport.readChildren(reader, group -> {
            if (!group.getLocalName().equals("FieldGroup"))
                return false;
            List<String> fields = new ArrayList<>();
            // The list goes into the map before its references are read and is then filled in
            // place; a repeated group name replaces the earlier list but keeps the first position.
            read.put(XmlSupport.attribute(group, "name"), fields);
            XmlSupport.readChildren(group, ref -> {
                if (!ref.getLocalName().equals("FieldRef"))
                    return false;
                fields.add(XmlSupport.attribute(ref, "field"));
                // Gets no handler for the FieldRef's own children; only its field attribute is
                // used.
                XmlSupport.readChildren(ref, null);
                return true;
            });
            return true;
        });
        // Replaces the whole map, so groups held before the read are dropped.
        groups = read;
    }

    public String toXmlString() {
        return XmlSupport.toXmlString(this::writeElement, FieldGroups.class);
    }

    public static FieldGroups fromXmlString(String xml) {
        FieldGroups groups = new FieldGroups();
        XmlSupport.fromXmlString(xml, groups::readElement, FieldGroups.class);
        return groups;
    }

    @Override
    public int hashCode() {
        return groups.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Group order does not matter here, but member order does: {A:[x,y]} and {A:[y,x]} are not
        // equal, because List.equals compares the lists position by position.
        return obj instanceof FieldGroups && groups.equals(((FieldGroups) obj).groups);
    }
}
