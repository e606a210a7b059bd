/*
 * Keeps a field's Percentile entries in the order they were read. write emits them in that order
 * inside a Percentiles element. read appends each Percentile child in document order, without
 * sorting.
 */
package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.XmlSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** The percentiles of a continuous field in ascending rank. */
public class Percentiles implements Iterable<Percentile> {

    private List<Percentile> percentiles = new ArrayList<>();

    @Override
    public Iterator<Percentile> iterator() {
        // Iterator.remove throws instead of changing the list.
        return Collections.unmodifiableList(percentiles).iterator();
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("Percentiles");
        for (Percentile p : percentiles) {
            p.write(writer);
        }
        writer.writeEndElement();
    }

    static Percentiles read(XMLStreamReader reader) throws XMLStreamException {
        Percentiles ps = new Percentiles();
        // The && short-circuits, so a non-Percentile child returns false unread. For a match,
        // ArrayList.add returns true, so the callback reports it as consumed.
        XmlSupport.readChildren(reader, r -> r.getLocalName().equals("Percentile") && ps.percentiles.add(Percentile.read(r)));
        return ps;
    }

    @Override
    public int hashCode() {
        return percentiles.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // List equality is order-sensitive, so the same percentiles in another order are not
        // equal.
        return obj instanceof Percentiles && percentiles.equals(((Percentiles) obj).percentiles);
    }
}
