/*
 * Reads a layer's metadata answer into fields, geometry type, extent and display field. Any
 * parsable object is accepted.
 */
package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;
import com.qualara.esri.esriFile.parser.type.EsriGeometryType;

import java.util.List;

/**
 * The metadata of one layer: its fields, geometry type, extent and display field.
 */
public class LayerMetaData implements JsonReader<LayerMetaData> {

	private Fields fields;

	private EsriGeometryType geometryType;

	private Extent extent;

	private String displayField;

	@Override
	public LayerMetaData fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		if (obj == null) {
			return null;
		}
		// A missing "fields" gives an empty Fields, since its constructor skips a null list.
		fields = new Fields((List<?>) obj.get("fields"));
		geometryType = EsriGeometryType.formString((String) obj.get("geometryType"));
		// A missing extent stays null; callers must check before using it.
		extent = obj.get("extent") == null ? null : new Extent((JSONObject) obj.get("extent"));
		displayField = (String) obj.get("displayField");
		return this;
	}

	public Fields getFields() {
		return fields;
	}

	public EsriGeometryType getGeometryType() {
		return geometryType;
	}

	public Extent getExtent() {
		return extent;
	}

	public String getDisplayField() {
		return displayField;
	}
}
