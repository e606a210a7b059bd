// Stands in for the analytic framework API (outside code): what a run stream hands back to the caller.
package com.qualara.analyticframework.api;

import java.util.ArrayList;
import java.util.List;

public class ExecutionOutputs {

    private final List<ExecutionOutput> items;

    public ExecutionOutputs(List<ExecutionOutput> items) {
        this.items = new ArrayList<ExecutionOutput>(items);
    }

    public List<ExecutionOutput> getItems() {
        return items;
    }
}
