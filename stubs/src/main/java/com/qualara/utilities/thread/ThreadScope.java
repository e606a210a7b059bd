// Stands in for the platform's thread utilities (outside code): a value bound to the current thread for a call.
package com.qualara.utilities.thread;

public class ThreadScope<T> {

    public interface Scope<R> {
        R apply();
    }

    private final ThreadLocal<T> value = new ThreadLocal<T>();

    protected ThreadScope() {
    }

    public T getValue() {
        return value.get();
    }

    /** Binds v to this thread while scope runs, then restores the value bound before. */
    public <R> R doWith(T v, Scope<R> scope) {
        T previous = value.get();
        value.set(v);
        try {
            return scope.apply();
        } finally {
            value.set(previous);
        }
    }
}
