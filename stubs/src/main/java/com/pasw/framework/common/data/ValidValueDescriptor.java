// Stand-in for the desktop client's extension API (com.pasw): valid values of a field.
package com.pasw.framework.common.data;

import java.util.List;

public interface ValidValueDescriptor {
    int getValueCount();
    List<Object> getValues();
    Object getValidValue(ValidValueType type);
    boolean hasRange();
    Object getRangeLowerBound();
    Object getRangeUpperBound();
}
