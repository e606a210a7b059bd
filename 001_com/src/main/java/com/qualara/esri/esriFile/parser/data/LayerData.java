/*
 * Reads one query answer into its geometry type and the list of features.
 */
package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;
import com.qualara.esri.esriFile.parser.type.EsriGeometryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One page of features of a layer, as a query answers it.
 */
public class LayerData implements JsonReader<LayerData>, Iterable<Feature> {

	private EsriGeometryType geometryType;

	private List<Feature> features = new ArrayList<>();

	@Override
	public LayerData fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		// Text that is not an object, or that has no "features" entry, yields null.
		if (obj == null || obj.get("features") == null) {
			return null;
		}
		geometryType = EsriGeometryType.formString((String) obj.get("geometryType"));
		// Each entry must be a JSON object. Features are appended, so a second call on the same
		// instance adds to the first call's list.
		for (Object feature : (List<?>) obj.get("features")) {
			features.add(new Feature((JSONObject) feature));
		}
		return this;
	}

	public EsriGeometryType getGeometryType() {
		return geometryType;
	}

	@Override
	public Iterator<Feature> iterator() {
		return features.iterator();
	}
}
