package com.ibm.spss.textanalytics;

/**
 * An object that can be written to JSON and built again from it.
 */
public interface JSONable {

	/**
	 * Builds a new object from the value given by toJSONObject().
	 */
	JSONable fromJSON(Object json);

	String toJSON();

	Object toJSONObject();
}
