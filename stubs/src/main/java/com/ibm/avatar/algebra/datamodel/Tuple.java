// Stands in for the text extraction engine's tuple data model (outside code): the values of one tuple, in schema order.
package com.ibm.avatar.algebra.datamodel;

public class Tuple {

    final Object[] values;

    public Tuple(Object... values) {
        this.values = values;
    }
}
