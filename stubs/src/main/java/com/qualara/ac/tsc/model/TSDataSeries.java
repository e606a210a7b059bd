// Stands in for the analytic-components library's time-series values (outside code): the values
// of one series, one per time point; NaN where a point has no value.
package com.qualara.ac.tsc.model;

import java.io.Serializable;

public class TSDataSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private double[] values;

    public TSDataSeries() {
        this(new double[0]);
    }

    public TSDataSeries(double[] values) {
        this.values = values;
    }

    public double[] get() {
        return values;
    }

    public void set(double[] values) {
        this.values = values;
    }
}
