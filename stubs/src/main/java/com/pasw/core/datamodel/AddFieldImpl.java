// Stand-in for the desktop client's extension API (com.pasw): operation that adds a field to an output data model.
package com.pasw.core.datamodel;

import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.extension.data.DataModelOperation;
import com.pasw.framework.common.extension.data.FieldBase;

public class AddFieldImpl implements DataModelOperation {
    private final String fieldName;
    private final FieldBase field;

    public AddFieldImpl(String fieldName, FieldBase field) {
        this.fieldName = fieldName;
        this.field = field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Field getField() {
        return field;
    }
}
