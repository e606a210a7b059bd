// Stands in for the analytic-components library's series id (outside code): the codes of a
// series' split, dimension and metric values, written "a-b-c". A wildcard position (any value of
// that field) holds WILDCARD and is written "*".
package com.qualara.ac.actimeseries.meta;

import java.io.Serializable;
import java.util.Arrays;

public class FieldID implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int WILDCARD = -1;

    private final int[] dimMetricValue;

    public FieldID(int[] dimMetricValue) {
        this.dimMetricValue = dimMetricValue.clone();
    }

    /** Parses the "a-b-c" form. */
    public FieldID(String id) {
        String[] parts = id.split("-");
        dimMetricValue = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            dimMetricValue[i] = "*".equals(parts[i]) ? WILDCARD : Integer.parseInt(parts[i]);
        }
    }

    public int[] getDimMetricValue() {
        return dimMetricValue.clone();
    }

    public boolean hasWildcard() {
        for (int v : dimMetricValue) {
            if (v == WILDCARD) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldID && Arrays.equals(dimMetricValue, ((FieldID) o).dimMetricValue);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dimMetricValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dimMetricValue.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(dimMetricValue[i] == WILDCARD ? "*" : String.valueOf(dimMetricValue[i]));
        }
        return sb.toString();
    }
}
