// Stands in for the analytic framework's director API (outside code): a join where each record of the large input meets all of the small one.
package com.qualara.analyticframework.directorapi.plans;

import java.util.List;

import com.qualara.analyticframework.api.stream.ExecutionStream;

public class NonEquiJoinPlan implements ExecutionPlan {

    private final List<ExecutionStream> mapStreams;
    private final String largeSet;
    private final ExecutionStream reduceStream;

    /** largeSet: the location of the large input; reduceStream may be null. */
    public NonEquiJoinPlan(List<ExecutionStream> mapStreams, String largeSet, ExecutionStream reduceStream) {
        this.mapStreams = mapStreams;
        this.largeSet = largeSet;
        this.reduceStream = reduceStream;
    }

    public List<ExecutionStream> getMapStreams() {
        return mapStreams;
    }

    public String getLargeSet() {
        return largeSet;
    }

    public ExecutionStream getReduceStream() {
        return reduceStream;
    }
}
