// Stand-in for the desktop client's extension API (com.pasw): a field built by a peer for its output data model.
package com.pasw.framework.common.extension.data;

import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.data.MeasurementType;
import com.pasw.framework.common.data.RoleType;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.common.data.ValidValueDescriptor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FieldBase implements Field {
    private String fieldName;
    private String fieldLabel;
    private StorageType storageType = StorageType.unknown;
    private MeasurementType measurementType = MeasurementType.unknown;
    private RoleType roleType = RoleType.input;
    private Map<Object, String> valueLabels = new LinkedHashMap<Object, String>();
    private ValidValueDescriptor validValueDescriptor;
    private Object missingValueDescriptor;
    private Object modelOutputDescriptor;
    private Object fieldFormat;

    /** Takes every setting of the given field. */
    public void setBaseField(Field field) {
        fieldName = field.getFieldName();
        fieldLabel = field.getFieldLabel();
        storageType = field.getFieldStorage();
        measurementType = field.getFieldMeasurement();
        roleType = field.getFieldRole();
        valueLabels = new LinkedHashMap<Object, String>();
        for (Iterator<Object> keys = field.getValueLabelKeys(); keys.hasNext();) {
            Object key = keys.next();
            valueLabels.put(key, field.getValueLabel(key));
        }
        validValueDescriptor = field.getValidValueDescriptor();
        missingValueDescriptor = field.getMissingValueDescriptor();
        modelOutputDescriptor = field.getModelOutputDescriptor();
        fieldFormat = field.getFieldFormat();
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public StorageType getFieldStorage() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public MeasurementType getFieldMeasurement() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public boolean isMeasureContinuous() {
        return measurementType == MeasurementType.continuous;
    }

    public RoleType getFieldRole() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public Iterator<Object> getValueLabelKeys() {
        return valueLabels.keySet().iterator();
    }

    public String getValueLabel(Object key) {
        return valueLabels.get(key);
    }

    public void setValueLabels(Map<Object, String> valueLabels) {
        this.valueLabels = new LinkedHashMap<Object, String>(valueLabels);
    }

    public ValidValueDescriptor getValidValueDescriptor() {
        return validValueDescriptor;
    }

    public void setValidValueDescriptor(ValidValueDescriptor validValueDescriptor) {
        this.validValueDescriptor = validValueDescriptor;
    }

    public Object getMissingValueDescriptor() {
        return missingValueDescriptor;
    }

    public void setMissingValueDescriptor(Object missingValueDescriptor) {
        this.missingValueDescriptor = missingValueDescriptor;
    }

    public Object getModelOutputDescriptor() {
        return modelOutputDescriptor;
    }

    public void setModelOutputDescriptor(Object modelOutputDescriptor) {
        this.modelOutputDescriptor = modelOutputDescriptor;
    }

    public Object getFieldFormat() {
        return fieldFormat;
    }

    public void setFieldFormat(Object fieldFormat) {
        this.fieldFormat = fieldFormat;
    }
}
