// Stand-in for the desktop client's extension API (com.pasw): enumerated property value.
package com.pasw.framework.common.core;

public interface CFEnum {
    String getLabel();
}
