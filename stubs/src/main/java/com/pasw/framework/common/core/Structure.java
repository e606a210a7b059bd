// Stand-in for the desktop client's extension API (com.pasw): structured property value.
package com.pasw.framework.common.core;

public interface Structure {
    Object getAttributeValue(String attributeName);
}
