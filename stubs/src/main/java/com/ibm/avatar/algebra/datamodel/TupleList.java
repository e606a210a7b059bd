// Stands in for the text extraction engine's tuple data model (outside code): the tuples of one result, with their schema.
package com.ibm.avatar.algebra.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TupleList {

    private final AbstractTupleSchema schema;
    private final List<Tuple> tuples = new ArrayList<Tuple>();

    public TupleList(AbstractTupleSchema schema) {
        this.schema = schema;
    }

    public AbstractTupleSchema getSchema() {
        return schema;
    }

    public void add(Tuple tuple) {
        tuples.add(tuple);
    }

    public TLIter iterator() {
        return new TLIter(tuples.iterator());
    }
}
