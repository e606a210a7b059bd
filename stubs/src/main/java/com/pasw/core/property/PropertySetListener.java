// Stand-in for the desktop client's extension API (com.pasw): listener of property changes.
package com.pasw.core.property;

public interface PropertySetListener {
    void propertySetChanged(PropertySetEvent event);
}
