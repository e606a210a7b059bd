package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * One layer in the layer list of a map service: its id and name.
 */
public class SubLayer implements JsonReader<SubLayer> {

	private Number id;

	private String name;

	/**
	 * Null when the text has no layer id.
	 */
	@Override
	public SubLayer fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		if (obj == null || !(obj.get("id") instanceof Number)) {
			return null;
		}
		id = (Number) obj.get("id");
		name = (String) obj.get("name");
		return this;
	}

	@Override
	public String toString() {
		return "SubLayer [id=" + id + ", name=" + name + "]";
	}
}
