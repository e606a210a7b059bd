// Stands in for the analytic engine (outside code): every stream component that has no entry of its own.
package com.qualara.analyticframework.standin;

import java.util.List;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/** Hands its data and containers on unchanged. */
public class PassThroughComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        return new ExecutionOutput(id, data.isEmpty() ? null : data, containers);
    }
}
