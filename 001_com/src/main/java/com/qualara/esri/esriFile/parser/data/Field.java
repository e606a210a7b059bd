package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * A field of a layer: name, Esri field type name and alias.
 */
public class Field {

	private String name;

	private String type;

	private String alias;

	Field(JSONObject obj) {
		name = (String) obj.get("name");
		type = (String) obj.get("type");
		alias = (String) obj.get("alias");
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAlias() {
		return alias;
	}
}
