// Stands in for the analytic-components library's array helpers (outside code).
package com.qualara.ac.acbase.collections;

import java.util.Arrays;

public class ArrayUtils {

    /** A new array of n elements, each set to value. */
    public static double[] newArray(int n, double value) {
        double[] array = new double[n];
        Arrays.fill(array, value);
        return array;
    }
}
