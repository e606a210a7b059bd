// Stands in for the platform's math library (outside code): the missing value of a double.
package com.qualara.math;

public final class MissingValue {

    private MissingValue() {
    }

    public static double getMissing() {
        return Double.NaN;
    }

    public static boolean isMissing(double value) {
        return Double.isNaN(value);
    }
}
