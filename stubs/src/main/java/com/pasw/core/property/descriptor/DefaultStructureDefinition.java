// Stand-in for the desktop client's extension API (com.pasw): ordered attribute definitions of a structure.
package com.pasw.core.property.descriptor;

import java.util.ArrayList;
import java.util.List;

public class DefaultStructureDefinition {
    private final List<PropertyDefinition> attributes = new ArrayList<PropertyDefinition>();

    public DefaultStructureDefinition(String name) {
    }

    public void addAttribute(PropertyDefinition attribute) {
        attributes.add(attribute);
    }

    public int size() {
        return attributes.size();
    }

    public PropertyDefinition getAttribute(int index) {
        return attributes.get(index);
    }

    /** Position of the named attribute, or -1. */
    public int indexOf(String attributeName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getName().equals(attributeName)) {
                return i;
            }
        }
        return -1;
    }
}
