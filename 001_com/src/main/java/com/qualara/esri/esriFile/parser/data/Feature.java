package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * One feature of a layer: its attribute values and its geometry.
 */
public class Feature {

	/**
	 * The attribute values by field name.
	 */
	public static class Attributes {

		private JSONObject values;

		Attributes(JSONObject values) {
			this.values = values == null ? new JSONObject() : values;
		}

		/**
		 * An Integer for a whole number that fits one, else its text; a Double, a String, or null.
		 */
		public Object getValue(String name) {
			Object value = values.get(name);
			if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
				return ((Long) value).intValue();
			}
			return value instanceof Long ? value.toString() : value;
		}
	}

	private Attributes attributes;

	private Geometry geometry;

	Feature(JSONObject obj) {
		attributes = new Attributes((JSONObject) obj.get("attributes"));
		geometry = new Geometry((JSONObject) obj.get("geometry"));
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
