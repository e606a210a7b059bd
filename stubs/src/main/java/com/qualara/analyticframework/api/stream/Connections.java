// Stands in for the analytic framework API (outside code): the links between the nodes of a stream.
package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * connect(from, to) sends the output of node from to node to; "application" stands for the caller,
 * so connect(id, "application") hands the output of node id back to the caller.
 */
public abstract class Connections<C extends Connections<C>> {

    private final Map<String, List<String>> outputs = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<String>> inputs = new LinkedHashMap<String, List<String>>();

    @SuppressWarnings("unchecked")
    public C connect(String from, String to) {
        nodes(outputs, from).add(to);
        nodes(inputs, to).add(from);
        nodes(outputs, to);
        nodes(inputs, from);
        return (C) this;
    }

    private static List<String> nodes(Map<String, List<String>> links, String id) {
        List<String> nodes = links.get(id);
        if (nodes == null) {
            nodes = new ArrayList<String>();
            links.put(id, nodes);
        }
        return nodes;
    }

    /** The nodes id sends its output to. */
    public List<String> getOutputs(String id) {
        List<String> nodes = outputs.get(id);
        return nodes == null ? new ArrayList<String>() : new ArrayList<String>(nodes);
    }

    /** The nodes whose output id receives. */
    public List<String> getInputs(String id) {
        List<String> nodes = inputs.get(id);
        return nodes == null ? new ArrayList<String>() : new ArrayList<String>(nodes);
    }

    /** The nodes that receive no input, in the order they were first connected. */
    public Set<String> getStartNodes() {
        Set<String> start = new LinkedHashSet<String>();
        for (Map.Entry<String, List<String>> e : inputs.entrySet()) {
            if (e.getValue().isEmpty()) {
                start.add(e.getKey());
            }
        }
        return start;
    }

    /** Each link as a pair of from and to, in the order they were made. */
    public List<String[]> getLinks() {
        List<String[]> links = new ArrayList<String[]>();
        for (Map.Entry<String, List<String>> e : outputs.entrySet()) {
            for (String to : e.getValue()) {
                links.add(new String[] { e.getKey(), to });
            }
        }
        return links;
    }

    @Override
    public String toString() {
        return outputs.toString();
    }
}
