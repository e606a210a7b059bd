// Stands in for the platform's path utility (outside code): a '/'-separated path held as parts.
package com.qualara.utilities.path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean absolute;
    private final List<String> parts;

    public Path(String path) {
        this(path.startsWith("/"), split(path));
    }

    private Path(boolean absolute, List<String> parts) {
        this.absolute = absolute;
        this.parts = parts;
    }

    private static List<String> split(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    public String asString() {
        String joined = String.join("/", parts);
        return absolute ? "/" + joined : joined;
    }

    public String lastPart() {
        return parts.isEmpty() ? "" : parts.get(parts.size() - 1);
    }

    public Path appendPart(String part) {
        return concat(new Path(part));
    }

    public Path concat(Path other) {
        List<String> joined = new ArrayList<String>(parts);
        joined.addAll(other.parts);
        return new Path(absolute, joined);
    }

    public Path dropLast() {
        return new Path(absolute, new ArrayList<String>(parts.subList(0, Math.max(0, parts.size() - 1))));
    }

    public boolean startsWith(Path prefix) {
        return absolute == prefix.absolute && prefix.parts.size() <= parts.size()
                && parts.subList(0, prefix.parts.size()).equals(prefix.parts);
    }

    public Path asAbsolute() {
        return new Path(true, parts);
    }
}
