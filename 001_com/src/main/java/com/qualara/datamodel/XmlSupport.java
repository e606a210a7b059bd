package com.qualara.datamodel;

import com.qualara.datamodel.exceptions.DataModelException;
import com.qualara.datamodel.i18n.Messages;
import com.qualara.utilities.i18n.LocMsg;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML helpers shared by the data model classes. Every element reader starts on the element's start
 * tag and leaves the reader on its end tag, as XmlUtils expects of an ElementBuilder.
 */
public final class XmlSupport {

    /** Writes an element, or a part of one, to an open writer. */
    public interface XmlWriting {
        void write(XMLStreamWriter writer) throws XMLStreamException;
    }

    /** Reads the element the reader is on. */
    public interface XmlReading {
        void read(XMLStreamReader reader) throws XMLStreamException;
    }

    /** Reads one child element; false when the element is not one it knows, which is then skipped. */
    public interface ChildReader {
        boolean read(XMLStreamReader reader) throws XMLStreamException;
    }

    private XmlSupport() {
    }

    /** A null value writes no attribute, so absent members stay absent after a round trip. */
    public static void attribute(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
        if (value != null) {
            writer.writeAttribute(name, value.toString());
        }
    }

    public static String attribute(XMLStreamReader reader, String name) {
        return reader.getAttributeValue(null, name);
    }

    public static Integer intAttribute(XMLStreamReader reader, String name) {
        String value = attribute(reader, name);
        return value == null ? null : Integer.valueOf(value);
    }

    public static Double doubleAttribute(XMLStreamReader reader, String name) {
        String value = attribute(reader, name);
        return value == null ? null : Double.valueOf(value);
    }

    public static Boolean booleanAttribute(XMLStreamReader reader, String name) {
        String value = attribute(reader, name);
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * Text without a decimal point or exponent is a Long, other text a Double ("3" gives 3L, "3.0"
     * gives 3.0), matching what Double.toString and Long.toString write.
     */
    public static Number numberAttribute(XMLStreamReader reader, String name) {
        String value = attribute(reader, name);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return Double.valueOf(value);
        }
    }

    /**
     * With the reader on a start tag, hands each child element to children and leaves the reader on
     * the matching end tag. A null children skips them all.
     */
    public static void readChildren(XMLStreamReader reader, ChildReader children) throws XMLStreamException {
        int depth = 0;
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                if (depth > 0 || children == null || !children.read(reader)) {
                    depth++;
                }
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                if (depth == 0) {
                    return;
                }
                depth--;
            }
        }
    }

    /** Looks an enum constant up by its value (its toString), ignoring case; null gives null. */
    public static <E extends Enum<E>> E fromValue(E[] constants, String value) {
        if (value == null) {
            return null;
        }
        for (E constant : constants) {
            if (constant.toString().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown value " + value);
    }

    public static void write(XmlWriting body, XMLStreamWriter writer, Class<?> what) {
        try {
            body.write(writer);
        } catch (XMLStreamException e) {
            throw new DataModelException(new LocMsg(Messages.AEQJL0002E, what.getSimpleName()), e);
        }
    }

    public static void read(XmlReading body, XMLStreamReader reader, Class<?> what) {
        try {
            body.read(reader);
        } catch (DataModelException e) {
            throw e;
        } catch (Exception e) {
            throw new DataModelException(new LocMsg(Messages.AEQJL0003E, what.getSimpleName()), e);
        }
    }

    public static String toXmlString(XmlWriting body, Class<?> what) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            body.write(writer);
            writer.close();
        } catch (XMLStreamException e) {
            throw new DataModelException(new LocMsg(Messages.AEQJL0002E, what.getSimpleName()), e);
        }
        return out.toString();
    }

    /** Reads the document's root element with body. External entities are not resolved. */
    public static void fromXmlString(String xml, XmlReading body, Class<?> what) {
        // read only supplies the error handling here; the reader is made from xml inside.
        read(unused -> {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader xmlReader = factory.createXMLStreamReader(new StringReader(xml));
            try {
                xmlReader.nextTag();
                body.read(xmlReader);
            } finally {
                xmlReader.close();
            }
        }, null, what);
    }
}
