// Stands in for the analytic framework's common helpers (outside code): turning single items into sequences.
package com.qualara.analyticframework.commons;

import java.util.Collections;
import java.util.Iterator;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;

public final class AFUtils {

    private AFUtils() {
    }

    /** A builder whose every build is a pass over the one item. */
    public static <T> TraversableBuilder<T> toTraversableBuilder(final T item) {
        return new TraversableBuilder<T>() {
            @Override
            public Traversable<T> build() {
                return toTraversable(Collections.singletonList(item).iterator());
            }
        };
    }

    public static <T> Traversable<T> toTraversable(final Iterator<T> it) {
        return new Traversable<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next();
            }
        };
    }
}
