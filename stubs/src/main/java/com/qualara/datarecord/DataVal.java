// Stands in for the platform's data records (outside code): one field value, which may be null.
package com.qualara.datarecord;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public abstract class DataVal implements Comparable<DataVal>, Serializable {

    private static final long serialVersionUID = 1L;

    public enum DataType {
        INT, REAL, STRING, DATE, TIME, TIMESTAMP, LIST, OPAQUE
    }

    /** The plain Java value (Long, Double, String, byte[] or ArrayList); null for a null value. */
    protected final Object value;

    protected DataVal(Object value) {
        this.value = value;
    }

    public abstract DataType getType();

    public boolean isNull() {
        return value == null;
    }

    public Object getUnderlyingValue() {
        return value;
    }

    /** Nulls order first; numbers by value, lists element by element, the rest naturally. */
    @Override
    public int compareTo(DataVal other) {
        return compareValues(value, other == null ? null : other.value);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return ByteBuffer.wrap((byte[]) a).compareTo(ByteBuffer.wrap((byte[]) b));
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.deepEquals(value, ((DataVal) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] { value });
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
