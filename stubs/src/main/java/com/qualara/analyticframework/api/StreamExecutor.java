// Stands in for the analytic framework API (outside code): runs an execution stream; the components come from the engine stand-in's registry.
package com.qualara.analyticframework.api;

import java.util.ArrayList;
import java.util.List;

import com.qualara.analyticframework.api.loader.CPComponentProvider;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorrunner.AfExecutionConfig;
import com.qualara.analyticframework.directorrunner.RunExecutionContext;

public abstract class StreamExecutor {

    /**
     * Runs each component of stream on the application's records and containers mapped to its id,
     * giving one output per component, in the stream's order.
     */
    public static StreamExecutor newExecutor(ExecutionStream stream, RunExecutionContext context,
            AfExecutionConfig config) {
        final List<ExecutionOutput> outputs = new ArrayList<ExecutionOutput>();
        for (StreamComponent c : stream.getComponents()) {
            List<RecordChannel> data = new ArrayList<RecordChannel>();
            TraversableBuilder<RecordChannel> input = stream.getApplicationInputData().asMap().get(c.getId());
            if (input != null) {
                for (Traversable<RecordChannel> t = input.build(); t.hasNext();) {
                    data.add(t.next());
                }
            }
            outputs.add(CPComponentProvider.getComponent(c.getModuleId(), c.getComponentId()).run(c.getId(),
                    c.getParameters(), data, stream.getApplicationInputContainers().asMap().get(c.getId()),
                    context.isNoDataMode()));
        }
        return new StreamExecutor() {
            @Override
            public ExecutionOutputs getOutputs() {
                return new ExecutionOutputs(outputs);
            }

            @Override
            public void terminate() {
            }
        };
    }

    public abstract ExecutionOutputs getOutputs();

    /** Ends the run and frees what it holds. */
    public abstract void terminate();
}
