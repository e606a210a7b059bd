// Stands in for the platform's XML utilities (outside code): StAX helpers the callers use.
package com.qualara.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Builds a T from the element the reader is on. It is called with the reader on the element's
     * start tag and leaves it on the element's end tag.
     */
    public interface ElementBuilder<T> {
        T build(XMLStreamReader reader) throws XMLStreamException;
    }

    /**
     * Moves the reader to the next start tag called name (or stays on it) and builds it; null when
     * the document has no such element.
     */
    public static <T> T extractElement(XMLStreamReader reader, String name, ElementBuilder<T> builder)
            throws XMLStreamException {
        while (!(reader.isStartElement() && reader.getLocalName().equals(name))) {
            if (!reader.hasNext()) {
                return null;
            }
            reader.next();
        }
        return builder.build(reader);
    }

    /**
     * With the reader on the start tag of parent, builds every child element called child, up to
     * the end tag of parent, where the reader is left. Other elements are skipped.
     */
    public static <T> List<T> extractElements(XMLStreamReader reader, String parent, String child,
            ElementBuilder<T> builder) throws XMLStreamException {
        List<T> result = new ArrayList<T>();
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                if (reader.getLocalName().equals(child)) {
                    result.add(builder.build(reader));
                    if (reader.isStartElement()) {
                        skipElement(reader);
                    }
                } else {
                    skipElement(reader);
                }
            } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals(parent)) {
                break;
            }
        }
        return result;
    }

    /** From a start tag, moves the reader to the matching end tag. */
    private static void skipElement(XMLStreamReader reader) throws XMLStreamException {
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }

    /** A writer whose toString is the text written to it. */
    public static StringWriter newXMLStringWriter() {
        return new StringWriter();
    }
}
