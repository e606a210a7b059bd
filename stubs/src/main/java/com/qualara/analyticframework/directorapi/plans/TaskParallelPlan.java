// Stands in for the analytic framework's director API (outside code): one map task per instruction, and an optional reduce stream.
package com.qualara.analyticframework.directorapi.plans;

import java.io.InputStream;
import java.util.List;

import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.utilities.functional.Tuple2;

public class TaskParallelPlan implements ExecutionPlan {

    private final ExecutionStream mapStream;
    private final ExecutionStream reduceStream;
    private final Tuple2<String, List<InputStream>> mapperInstructions;

    /** mapperInstructions: the name the map stream reads them under, and one instruction per task. */
    public TaskParallelPlan(ExecutionStream mapStream, ExecutionStream reduceStream,
            Tuple2<String, List<InputStream>> mapperInstructions) {
        this.mapStream = mapStream;
        this.reduceStream = reduceStream;
        this.mapperInstructions = mapperInstructions;
    }

    public ExecutionStream getMapStream() {
        return mapStream;
    }

    public ExecutionStream getReduceStream() {
        return reduceStream;
    }

    public Tuple2<String, List<InputStream>> getMapperInstructions() {
        return mapperInstructions;
    }
}
