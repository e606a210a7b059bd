// Stands in for the analytic-components library (outside code): several series of one target,
// e.g. the lower and upper bounds of its prediction intervals.
package com.qualara.ac.tsc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TSDataSeriesArray implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<TSDataSeries> series = new ArrayList<TSDataSeries>();

    public TSDataSeries get(int index) {
        return series.get(index);
    }

    public int size() {
        return series.size();
    }

    public void add(TSDataSeries s) {
        series.add(s);
    }

    public void clear() {
        series.clear();
    }
}
