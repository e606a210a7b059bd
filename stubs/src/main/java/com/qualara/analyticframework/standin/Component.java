// Stands in for the analytic engine (outside code): a stream component as the stand-in executor runs it.
package com.qualara.analyticframework.standin;

import java.util.List;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

public interface Component {

    /**
     * The output of node id given its parameters, its input record channels (read at most once)
     * and its input containers (or null). In no-data mode only the output data models count.
     */
    ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode);
}
