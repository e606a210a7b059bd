package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * The error a map service answers with: {"error": {"code": 400, "message": "..."}}.
 */
public class ErrorMsg implements JsonReader<ErrorMsg> {

	private Object error;

	/**
	 * Null when the text has no "error" entry.
	 */
	@Override
	public ErrorMsg fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		if (obj == null || obj.get("error") == null) {
			return null;
		}
		error = obj.get("error");
		return this;
	}

	@Override
	public String toString() {
		return "ErrorMsg [error=" + error + "]";
	}
}
