// Stand-in for the desktop client's extension API (com.pasw): value of an enumerated node property.
package com.pasw.core.ui;

import com.pasw.framework.common.core.CFEnum;

public class EnumValue implements CFEnum {
    private final String label;

    public EnumValue(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
