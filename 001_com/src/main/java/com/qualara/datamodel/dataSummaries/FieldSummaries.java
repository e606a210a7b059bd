/*
 * Collects per-field summaries keyed by field name, kept in the order each name was first added.
 * write emits a FieldSummaries element holding each FieldSummary in that order. read rebuilds the
 * map from FieldSummary children and leaves other child elements to XmlSupport.readChildren.
 */
package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.XmlSupport;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** The field summaries of a data set in field order, looked up by field name. */
public class FieldSummaries implements Iterable<FieldSummary> {

    /**
     * A repeated name replaces the stored summary but keeps its first position. Map equality and
     * hashing ignore order.
     */
    private Map<String, FieldSummary> summaries = new LinkedHashMap<>();

    /** Null for a field without a summary. */
    public FieldSummary getFieldSummary(String fieldName) {
        return summaries.get(fieldName);
    }

    @Override
    public Iterator<FieldSummary> iterator() {
        // The view makes Iterator.remove throw UnsupportedOperationException instead of changing
        // the map.
        return Collections.unmodifiableCollection(summaries.values()).iterator();
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("FieldSummaries");
        for (FieldSummary fs : summaries.values()) {
            fs.write(writer);
        }
        writer.writeEndElement();
    }

    static FieldSummaries read(XMLStreamReader reader) throws XMLStreamException {
        FieldSummaries fss = new FieldSummaries();
        XmlSupport.readChildren(reader, r -> {
            if (!r.getLocalName().equals("FieldSummary"))
                return false;
            FieldSummary fs = FieldSummary.read(r);
            // For two elements with the same fieldName, the later one wins.
            fss.summaries.put(fs.getFieldName(), fs);
            return true;
        });
        return fss;
    }

    @Override
    public int hashCode() {
        return summaries.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldSummaries && summaries.equals(((FieldSummaries) obj).summaries);
    }

    /** A later summary of the same field replaces the earlier one. */
    public static class Builder {
        /**
         * build returns this same instance, so adding after build changes the object already
         * handed out.
         */
        private FieldSummaries fss = new FieldSummaries();

        public Builder addFieldSummary(FieldSummary fieldSummary) {
            fss.summaries.put(fieldSummary.getFieldName(), fieldSummary);
            return this;
        }

        public FieldSummaries build() {
            return fss;
        }
    }
}
