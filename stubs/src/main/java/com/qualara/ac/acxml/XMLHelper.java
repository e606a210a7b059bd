// Stands in for the analytic-components library (outside code): small StAX helpers (reading, and
// writing attributes and PMML arrays).
package com.qualara.ac.acxml;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class XMLHelper {

    /** Moves to the next start tag, end tag or end of document, and gives its event type. */
    public static int nextTag(XMLStreamReader reader) throws XMLStreamException {
        int event = reader.next();
        while (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT
                && event != XMLStreamConstants.END_DOCUMENT) {
            event = reader.next();
        }
        return event;
    }

    /** A UTF-8 stream writer on the given stream. */
    public static XMLStreamWriter newXMLStreamWriter(OutputStream out) throws XMLStreamException {
        return XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
    }

    /** Writes the attribute unless the value is null or its text is empty. */
    public static void writeAttributeIfNotEmpty(XMLStreamWriter writer, String name, Object value)
            throws XMLStreamException {
        if (value != null) {
            String text = String.valueOf(value);
            if (!text.isEmpty()) {
                writer.writeAttribute(name, text);
            }
        }
    }

    /** A PMML {@code <Array n=".." type="int">} of the values. */
    public static void writeArrayElement(XMLStreamWriter writer, int[] values) throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        for (int v : values) {
            append(text, String.valueOf(v));
        }
        writeArray(writer, values.length, "int", text);
    }

    public static void writeArrayElement(XMLStreamWriter writer, long[] values) throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        for (long v : values) {
            append(text, String.valueOf(v));
        }
        writeArray(writer, values.length, "int", text);
    }

    public static void writeArrayElement(XMLStreamWriter writer, double[] values) throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        for (double v : values) {
            append(text, String.valueOf(v));
        }
        writeArray(writer, values.length, "real", text);
    }

    /** Strings are quoted, with quotes and backslashes escaped by a backslash. */
    public static void writeArrayElement(XMLStreamWriter writer, String[] values) throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        for (String v : values) {
            append(text, "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        writeArray(writer, values.length, "string", text);
    }

    private static void append(StringBuilder text, String value) {
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(value);
    }

    private static void writeArray(XMLStreamWriter writer, int n, String type, CharSequence text)
            throws XMLStreamException {
        writer.writeStartElement("Array");
        writer.writeAttribute("n", String.valueOf(n));
        writer.writeAttribute("type", type);
        writer.writeCharacters(text.toString());
        writer.writeEndElement();
    }
}
