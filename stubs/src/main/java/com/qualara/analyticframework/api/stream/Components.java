// Stands in for the analytic framework API (outside code): the nodes of a stream.
package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Components implements Iterable<StreamComponent> {

    private final List<StreamComponent> components;

    public Components(StreamComponent... components) {
        this(Arrays.asList(components));
    }

    public Components(List<StreamComponent> components) {
        this.components = new ArrayList<StreamComponent>(components);
    }

    /** The id of the first node that is the same component of the same module as component, or null. */
    public String getIdOf(StreamComponent component) {
        for (StreamComponent c : components) {
            if (c.isSameComponent(component)) {
                return c.getId();
            }
        }
        return null;
    }

    @Override
    public Iterator<StreamComponent> iterator() {
        return Collections.unmodifiableList(components).iterator();
    }

    @Override
    public String toString() {
        return components.toString();
    }
}
