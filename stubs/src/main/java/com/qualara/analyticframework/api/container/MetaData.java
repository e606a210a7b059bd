// Stands in for the analytic framework API (outside code): name/value attributes of a container or entry.
package com.qualara.analyticframework.api.container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.utilities.container.ContainerMetaData;
import com.qualara.utilities.functional.Tuple2;

public class MetaData implements Iterable<Tuple2<String, String>>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public MetaData(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public MetaData(ContainerMetaData metaData) {
        this(metaData.getAttributes());
    }

    @SafeVarargs
    public MetaData(Tuple2<String, String>... attributes) {
        for (Tuple2<String, String> attribute : attributes) {
            this.attributes.put(attribute._1(), attribute._2());
        }
    }

    /** The value of name, or null. */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** The attributes as a map, in the order they were given. */
    public Map<String, String> asMap() {
        return new LinkedHashMap<String, String>(attributes);
    }

    @Override
    public Iterator<Tuple2<String, String>> iterator() {
        List<Tuple2<String, String>> pairs = new ArrayList<Tuple2<String, String>>();
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            pairs.add(new Tuple2<String, String>(e.getKey(), e.getValue()));
        }
        return pairs.iterator();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
