/*
 * Turns a data model given as XML text into a list of add-field operations, one per field, in
 * natural ascending order. It parses the text through CFDataModelProvider, copies each field into
 * a FieldBase and wraps that in an AddFieldImpl keyed by the field name. Null or empty input, or a
 * parse that reports false, gives an empty list. An exception part way through returns whatever
 * operations were built up to that point.
 */
package com.ibm.spss.aedata.util;

import com.pasw.core.datamodel.AddFieldImpl;
import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.data.FieldSortDirection;
import com.pasw.framework.common.data.FieldSortMode;
import com.pasw.framework.common.extension.data.DataModelOperation;
import com.pasw.framework.common.extension.data.FieldBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00A9 Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class DataModelHelper {

	public static List<DataModelOperation> generateDataModelOperations(final String dataModelString) {
		final List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		// Null or empty input skips parsing entirely and returns the empty list.
		if (dataModelString != null && dataModelString.length() > 0) { // create datamodel
			try {
				final CFDataModelProvider dataModelProvider = new CFDataModelProvider();
				if (dataModelString != null && dataModelString.length() > 0) { // create datamodel
					// A false result means nothing is added and the empty list is returned.
					final boolean result = dataModelProvider.setDataModelFromXml(dataModelString);
					if (result) {
						/*
						 *  add operations here
						 */
						final Iterator<Field> fieldIt = dataModelProvider.getDataModel().fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
						while (fieldIt.hasNext()) {
							final Field field = fieldIt.next();
							final FieldBase fieldBase = new FieldBase();
							// A continuous field that has at least one value label and no
							// missing-value descriptor is rebuilt from name, label, measurement,
							// model output descriptor, role and storage alone, which leaves its
							// value labels out. Every other field is copied whole through
							// setBaseField.
							if (field.getValueLabelKeys() != null && field.getValueLabelKeys().hasNext() &&
									field.isMeasureContinuous() && field.getMissingValueDescriptor() == null) {
								// strip out valuelables, missing value descriptor
								fieldBase.setFieldName(field.getFieldName());
								fieldBase.setFieldLabel(field.getFieldLabel());
								fieldBase.setMeasurementType(field.getFieldMeasurement());
								fieldBase.setModelOutputDescriptor(field.getModelOutputDescriptor());
								fieldBase.setRoleType(field.getFieldRole());
								fieldBase.setStorageType(field.getFieldStorage());
							} else {
								fieldBase.setBaseField(field);
							}

							// Each field gets exactly one operation, named after the field.
							operations.add(new AddFieldImpl(field.getFieldName(), fieldBase));
						}
					}

				}

			} catch (final Exception e) {
			}
		}

		return operations;
	}
}
