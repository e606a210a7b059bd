// Stands in for the analytic-components library (outside code): collection helpers.
package com.qualara.ac.acbase.collections;

import java.util.List;

public final class ACUtils {

    private ACUtils() {
    }

    /** The list's numbers as a double array, in list order. */
    public static double[] toDArray(List<?> values) {
        double[] result = new double[values.size()];
        int i = 0;
        for (Object v : values) {
            result[i++] = ((Number) v).doubleValue();
        }
        return result;
    }

    /** The list's numbers as an int array, in list order. */
    public static int[] toArray(List<?> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Object v : values) {
            result[i++] = ((Number) v).intValue();
        }
        return result;
    }
}
