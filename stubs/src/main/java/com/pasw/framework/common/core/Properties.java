// Stand-in for the desktop client's extension API (com.pasw): read-only property set.
package com.pasw.framework.common.core;

public interface Properties {
    Object getProperty(String name);
}
