// Stands in for the analytic framework's common helpers (outside code): combining sequences.
package com.qualara.analyticframework.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;

public final class TraversableOperations {

    private TraversableOperations() {
    }

    /** A builder whose every build passes over the builds of builders, one after the other. */
    public static <T> TraversableBuilder<T> composeTraversableBuilders(List<TraversableBuilder<T>> builders) {
        final List<TraversableBuilder<T>> parts = new ArrayList<TraversableBuilder<T>>(builders);
        return new TraversableBuilder<T>() {
            @Override
            public Traversable<T> build() {
                return new Traversable<T>() {
                    private int part = -1;
                    private Traversable<T> current;

                    @Override
                    public boolean hasNext() {
                        while (current == null || !current.hasNext()) {
                            if (++part >= parts.size()) {
                                part = parts.size();
                                return false;
                            }
                            current = parts.get(part).build();
                        }
                        return true;
                    }

                    @Override
                    public T next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return current.next();
                    }
                };
            }
        };
    }
}
