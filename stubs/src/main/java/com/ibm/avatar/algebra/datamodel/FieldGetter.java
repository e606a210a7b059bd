// Stands in for the text extraction engine's tuple data model (outside code): reads one field of a tuple.
package com.ibm.avatar.algebra.datamodel;

public class FieldGetter<T> {

    private final int index;

    FieldGetter(int index) {
        this.index = index;
    }

    @SuppressWarnings("unchecked")
    public T getVal(Tuple tuple) {
        return (T) tuple.values[index];
    }
}
