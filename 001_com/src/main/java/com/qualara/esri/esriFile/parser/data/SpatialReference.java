package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * The coordinate system of a layer: its well-known ids and, for a custom one, its text.
 */
public class SpatialReference {

	private Integer wkid;

	private Integer latestWkid;

	private String cs;

	SpatialReference(JSONObject obj) {
		wkid = toInteger(obj.get("wkid"));
		latestWkid = toInteger(obj.get("latestWkid"));
		cs = (String) obj.get("wkt");
	}

	private static Integer toInteger(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : null;
	}

	public Integer getWkid() {
		return wkid;
	}

	public Integer getLatestWkid() {
		return latestWkid;
	}

	public String getCs() {
		return cs;
	}
}
