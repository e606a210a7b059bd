// Stand-in for the desktop client's extension API (com.pasw): change of a node property.
package com.pasw.core.property;

import java.util.EventObject;

public class PropertySetEvent extends EventObject {
    private final String propertyName;

    public PropertySetEvent(Object source, String propertyName) {
        super(source);
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
