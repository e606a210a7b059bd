// Stands in for the platform's functional utilities (outside code): an immutable pair.
package com.qualara.utilities.functional;

import java.io.Serializable;
import java.util.Objects;

public class Tuple2<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A _1() {
        return first;
    }

    public B _2() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tuple2)) {
            return false;
        }
        Tuple2<?, ?> t = (Tuple2<?, ?>) o;
        return Objects.equals(first, t.first) && Objects.equals(second, t.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
