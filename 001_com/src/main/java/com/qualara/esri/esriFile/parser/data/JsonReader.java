package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;
import com.qualara.utilities.strings.StringUtils;

/**
 * A part of a map-service answer that reads itself from its JSON text.
 */
public interface JsonReader<T> {

	/**
	 * Fills this object from the text and returns it, or returns null when the text does not hold
	 * one.
	 */
	T fromJsonString(String json);

	/**
	 * The JSON object of the text, or null for empty text or text that is not one object.
	 */
	static JSONObject parse(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JSONObject.parse(json);
		} catch (Exception e) {
			return null;
		}
	}
}
