/*
 * Keeps an ordered list of ValidValue and moves it to and from an XML element whose name the
 * caller chooses. Builder appends values in call order, and the list is exposed only through
 * read-only views. Duplicates are kept, and equality and hashing follow the list in order.
 */
package com.qualara.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * An ordered list of values. A field's content holds three of them: its valid values, its missing
 * values and its value labels, each written as its own element of Value children.
 */
public class ValidValues implements Iterable<ValidValue> {

    private List<ValidValue> values = new ArrayList<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Read-only view of the values in order. */
    public List<ValidValue> getPlainValues() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public Iterator<ValidValue> iterator() {
        return getPlainValues().iterator();
    }

    void write(XMLStreamWriter writer, String element) throws XMLStreamException {
        writer.writeStartElement(element);
        // The count attribute records the list size in the XML. read does not use it and takes the
        // size from the Value children.
        writer.writeAttribute("count", Integer.toString(values.size()));
        for (ValidValue v : values) {
            v.write(writer);
        }
        writer.writeEndElement();
    }

    static ValidValues read(XMLStreamReader reader) throws XMLStreamException {
        ValidValues vs = new ValidValues();
        // A child with any name other than Value returns false and is skipped whole. For Value,
        // add always returns true, so the child counts as read.
        XmlSupport.readChildren(reader, r -> r.getLocalName().equals("Value") && vs.values.add(ValidValue.read(r)));
        return vs;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValidValues && values.equals(((ValidValues) obj).values);
    }

    @Override
    public String toString() {
        return "ValidValues " + values;
    }

    public static class Builder {
        private ValidValues vs = new ValidValues();

        public Builder addValidValue(ValidValue value) {
            vs.values.add(value);
            return this;
        }

        public ValidValues build() {
            return vs;
        }
    }
}
