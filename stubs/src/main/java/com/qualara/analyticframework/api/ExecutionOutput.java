// Stands in for the analytic framework API (outside code): what one node of a run stream hands back to the caller.
package com.qualara.analyticframework.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

public class ExecutionOutput {

    private final String id;
    private final List<RecordChannel> recordChannels;
    private final ContainerChannel containerChannel;

    /** recordChannels and containerChannel may be null when the node gives none. */
    public ExecutionOutput(String id, List<RecordChannel> recordChannels, ContainerChannel containerChannel) {
        this.id = id;
        this.recordChannels = recordChannels == null ? null : new ArrayList<RecordChannel>(recordChannels);
        this.containerChannel = containerChannel;
    }

    /** The id of the node. */
    public String getId() {
        return id;
    }

    /** A new pass over the node's record channels, or null when it gives none. */
    public Iterator<RecordChannel> getRecordChannels() {
        return recordChannels == null ? null : recordChannels.iterator();
    }

    public ContainerChannel getContainerChannel() {
        return containerChannel;
    }
}
