// Stand-in for the desktop client's extension API (com.pasw): definition of one attribute of a structure.
package com.pasw.core.property.descriptor;

public abstract class PropertyDefinition {
    private final String name;

    protected PropertyDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
