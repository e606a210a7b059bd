// Stands in for the platform's container utilities (outside code): the name/value metadata of a container.
package com.qualara.utilities.container;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContainerMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> attributes;

    public ContainerMetaData(Map<String, String> attributes) {
        this.attributes = new LinkedHashMap<String, String>(attributes);
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
}
