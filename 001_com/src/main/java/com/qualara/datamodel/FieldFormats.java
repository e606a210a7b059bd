/*
 * Keeps one FieldFormat per field name and streams them as FieldFormat children of a FieldFormats
 * element. Each child carries its map key in the field attribute. writeElement walks the map in
 * insertion order, and readElement builds a new map from the children and then swaps it in. Both
 * the stream and the string entry points go through XmlSupport.
 */
package com.qualara.datamodel;

import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Display formats of a data model's fields, keyed by field name. */
public class FieldFormats implements FormatWriter<XMLStreamWriter>, FormatReader<XMLStreamReader> {

    /**
     * A LinkedHashMap keeps insertion order, so formats are written back in the order they were
     * read or added.
     */
    private Map<String, FieldFormat> formats = new LinkedHashMap<>();

    @Override
    public void write(XMLStreamWriter writer) {
        XmlSupport.write(this::writeElement, writer, FieldFormats.class);
    }

    @Override
    public void read(XMLStreamReader reader) {
        XmlSupport.read(this::readElement, reader, FieldFormats.class);
    }

    private void writeElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("FieldFormats");
        for (Map.Entry<String, FieldFormat> format : formats.entrySet()) {
            format.getValue().write(writer, format.getKey());
        }
        writer.writeEndElement();
    }

    private void readElement(XMLStreamReader reader) throws XMLStreamException {
        Map<String, FieldFormat> read = new LinkedHashMap<>();
        XmlSupport.readChildren(reader, format -> {
            if (!format.getLocalName().equals("FieldFormat"))
                return false;
            // The name is taken before FieldFormat.read moves the reader on.
            String field = XmlSupport.attribute(format, "field");
            // If a field name repeats, put replaces the earlier format, but the entry keeps the
            // position of its first occurrence.
            read.put(field, FieldFormat.read(format));
            return true;
        });
        // Replaces the whole map, so entries held before the read are dropped even if the XML does
        // not mention them.
        formats = read;
    }

    public String toXmlString() {
        return XmlSupport.toXmlString(this::writeElement, FieldFormats.class);
    }

    public static FieldFormats fromXmlString(String xml) {
        FieldFormats formats = new FieldFormats();
        XmlSupport.fromXmlString(xml, formats::readElement, FieldFormats.class);
        return formats;
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Map equality ignores order, so two instances holding the same entries in different
        // orders are equal.
        return obj instanceof FieldFormats && formats.equals(((FieldFormats) obj).formats);
    }
}
