// Stands in for the analytic framework API (outside code): a one-pass sequence of containers.
package com.qualara.analyticframework.api.pull;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.container.ReadableContainer;

public interface ContainerIterator extends Traversable<ReadableContainer> {

    /** The share of the containers read so far, from 0 to 1. */
    float getProgress();
}
