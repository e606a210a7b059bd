// Stands in for the analytic-components library's encoder of a list field (outside code): a
// time series stored as one list of values per row.
package com.qualara.ac.acmetadata.encoder;

public class ListEncoder extends Encoder {

    private static final long serialVersionUID = 1L;

    private final int elementCount;

    public ListEncoder(int elementCount) {
        this.elementCount = elementCount;
    }

    /** The number of values in each row's list (the time points of a series). */
    public int getElementCount() {
        return elementCount;
    }
}
