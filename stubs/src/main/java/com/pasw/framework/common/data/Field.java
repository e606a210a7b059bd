// Stand-in for the desktop client's extension API (com.pasw): field of a data model.
package com.pasw.framework.common.data;

import java.util.Iterator;

public interface Field {
    String getFieldName();
    String getFieldLabel();
    StorageType getFieldStorage();
    MeasurementType getFieldMeasurement();
    boolean isMeasureContinuous();
    RoleType getFieldRole();
    /** Keys of the value labels in their order; empty when the field has none. */
    Iterator<Object> getValueLabelKeys();
    String getValueLabel(Object key);
    ValidValueDescriptor getValidValueDescriptor();
    /** The missing values, or null when none are declared. */
    Object getMissingValueDescriptor();
    Object getModelOutputDescriptor();
    /** A NumberFieldFormat, StringFieldFormat or TimeFieldFormat, or null. */
    Object getFieldFormat();
}
