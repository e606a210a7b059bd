// Stand-in for the desktop client's extension API (com.pasw): a modifiable property set.
package com.pasw.core.property;

import com.pasw.framework.common.core.Properties;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultProperties implements Properties {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object getProperty(String name) {
        return values.get(name);
    }

    public void setProperty(String name, Object value) {
        values.put(name, value);
    }
}
