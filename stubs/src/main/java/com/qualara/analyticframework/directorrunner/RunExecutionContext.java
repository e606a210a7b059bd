// Stands in for the analytic framework's runner (outside code): how a stream is run.
package com.qualara.analyticframework.directorrunner;

public class RunExecutionContext {

    /** In no-data mode a run works out its output data models and reads no records. */
    public boolean isNoDataMode() {
        return false;
    }
}
