// Stands in for the analytic framework API (outside code): a one-pass sequence of items.
package com.qualara.analyticframework.api;

public interface Traversable<T> {

    boolean hasNext();

    T next();
}
