// Stands in for the analytic framework API (outside code): named containers.
package com.qualara.analyticframework.api.pull;

public interface ContainerChannel {

    String getName();

    /** A pass over the containers. */
    ContainerIterator getContainerIterator();
}
