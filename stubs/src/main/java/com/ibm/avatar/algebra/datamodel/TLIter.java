// Stands in for the text extraction engine's tuple data model (outside code): iterates the tuples of a list.
package com.ibm.avatar.algebra.datamodel;

import java.util.Iterator;

public class TLIter {

    private final Iterator<Tuple> it;

    TLIter(Iterator<Tuple> it) {
        this.it = it;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public Tuple next() {
        return it.next();
    }
}
