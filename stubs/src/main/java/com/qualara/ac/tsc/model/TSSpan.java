// Stands in for the analytic-components library (outside code): a stretch of time points, from
// its start position over its length, and the number of points forecast after it.
package com.qualara.ac.tsc.model;

import java.io.Serializable;

public class TSSpan implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int start;
    private final int length;
    private final int forecastLength;

    public TSSpan(int start, int length) {
        this(start, length, 0);
    }

    public TSSpan(int start, int length, int forecastLength) {
        this.start = start;
        this.length = length;
        this.forecastLength = forecastLength;
    }

    public int getStart() {
        return start;
    }

    /** The position after the last point of the span. */
    public int getEnd() {
        return start + length;
    }

    public int getForecastLength() {
        return forecastLength;
    }
}
