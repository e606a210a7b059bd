// Stands in for the analytic framework API (outside code): makes a new pass over a sequence on each build.
package com.qualara.analyticframework.api;

public interface TraversableBuilder<T> {

    Traversable<T> build();
}
