/*
 * Describes a field's permitted values as the ordered keys of a label map, and never reports a
 * range. The constructor snapshots the keys into an unmodifiable list. Flag and partition lookups
 * pick values from that list by position, so key order decides which value stands for false, true,
 * training, testing or validation.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.MeasurementType;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.common.data.ValidValueDescriptor;
import com.pasw.framework.common.data.ValidValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class CFValidValues implements ValidValueDescriptor {

	MeasurementType measurementType;
	StorageType storageType;
	// TreeMap is used as the values and value labels need to be maintained in order.
	TreeMap<Object, String> valueLabels = new TreeMap<Object, String>();
	/**
	 * The constructor fills this list once. getValueCount and getValues instead read the map on
	 * each call.
	 */
	List<Object> values;

	public CFValidValues(MeasurementType measurementType, StorageType storageType, TreeMap<Object, String> valueLabels) {
		this.measurementType = measurementType;
		this.storageType = storageType;
		this.valueLabels = valueLabels;
		// A TreeMap's keySet is sorted by its ordering. For example, keys "Y" and "N" give the
		// list ["N", "Y"].
		values = Collections.unmodifiableList(new ArrayList<Object>(valueLabels.keySet()));
	}

	@Override
	public int getValueCount() {
		return valueLabels.size();
	}

	@Override
	public List<Object> getValues() {
		// Builds a new modifiable copy of the keys on each call, so callers may change it.
		return new ArrayList<Object>(valueLabels.keySet());
	}

	public Object getFlagFalse() {
		// The lowest key is the false value. With no values the result is null.
		return values.size() > 0 ? values.get(0) : null;
	}

	public Object getFlagTrue() {
		// The second key is the true value. With fewer than two values the result is null. For
		// example, keys "N" and "Y" give "Y".
		return values.size() > 1 ? values.get(1) : null;
	}

	@Override
	public Object getValidValue(ValidValueType type) {
		// flagFalse and partitionTraining use index 0, flagTrue and partitionTesting use index 1,
		// and partitionValidation uses index 2. Any other type, or too few values, leaves null.
		// For example, keys 1, 2 and 3 give 3 for partitionValidation.
		Object result = null;

		if (type == ValidValueType.flagFalse) {
			result = values.size() > 0 ? values.get(0) : null;
		} else if (type == ValidValueType.flagTrue) {
			result = values.size() > 1 ? values.get(1) : null;
		} else if (type == ValidValueType.partitionTraining) {
			result = values.size() > 0 ? values.get(0) : null;
		} else if (type == ValidValueType.partitionTesting) {
			result = values.size() > 1 ? values.get(1) : null;
		} else if (type == ValidValueType.partitionValidation) {
			result = values.size() > 2 ? values.get(2) : null;
		}

		return result;

	}

	@Override
	public boolean hasRange() {
		// Values are discrete only, so both range bounds are always null.
		return false;
	}

	@Override
	public Object getRangeLowerBound() {
		return null;
	}

	@Override
	public Object getRangeUpperBound() {
		return null;
	}

}
