// Stands in for the analytic framework's director API (outside code): a data-parallel plan that skips the reduce phase when it has no reduce stream.
package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.api.stream.ExecutionStream;

public class MapReduceExecutionPlan extends DataParallelPlan {

    public MapReduceExecutionPlan(ExecutionStream mapStream, ExecutionStream reduceStream) {
        super(mapStream, reduceStream);
    }
}
