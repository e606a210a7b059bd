// Stands in for the analytic-components library (outside code): small StAX helpers.
package com.qualara.ac.acxml;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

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
}
