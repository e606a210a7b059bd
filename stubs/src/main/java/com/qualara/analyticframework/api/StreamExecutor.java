// Stands in for the analytic framework API (outside code): runs an execution stream; the engine stand-in provides the runs.
package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorrunner.AfExecutionConfig;
import com.qualara.analyticframework.directorrunner.RunExecutionContext;

public abstract class StreamExecutor {

    /** Starts running stream in context; the outputs fill as the caller reads them. */
    public static StreamExecutor newExecutor(ExecutionStream stream, RunExecutionContext context,
            AfExecutionConfig config) {
        throw new UnsupportedOperationException("No engine to run streams: " + stream.getName());
    }

    public abstract ExecutionOutputs getOutputs();

    /** Ends the run and frees what it holds. */
    public abstract void terminate();
}
