// Stands in for the analytic framework's director API (outside code): a map stream run on each part of the data, and an optional reduce stream.
package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.api.stream.ExecutionStream;

public class DataParallelPlan implements ExecutionPlan {

    private final ExecutionStream mapStream;
    private final ExecutionStream reduceStream;

    /** reduceStream may be null. */
    public DataParallelPlan(ExecutionStream mapStream, ExecutionStream reduceStream) {
        this.mapStream = mapStream;
        this.reduceStream = reduceStream;
    }

    public ExecutionStream getMapStream() {
        return mapStream;
    }

    public ExecutionStream getReduceStream() {
        return reduceStream;
    }
}
