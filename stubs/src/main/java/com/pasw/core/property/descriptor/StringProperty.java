// Stand-in for the desktop client's extension API (com.pasw): string attribute definition.
package com.pasw.core.property.descriptor;

public class StringProperty extends PropertyDefinition {
    public StringProperty(String name) {
        super(name);
    }
}
