// Stand-in for the desktop client's extension API (com.pasw): object holding extended values.
package com.pasw.framework.common;

import java.util.Iterator;

public interface Extendable {
    Object getExtendedValue(ExtendedValue valueType);
    void setExtendedValue(ExtendedValue valueType, Object value);
    boolean containsExtendedValue(ExtendedValue valueType);
    Iterator<ExtendedValue> extendedValueTypes();
}
