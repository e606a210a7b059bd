package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * The metadata of a map service: its layers.
 */
public class ServicesMetaData implements JsonReader<ServicesMetaData> {

	private SubLayers subLayers;

	@Override
	public ServicesMetaData fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		if (obj == null) {
			return null;
		}
		if (obj.get("layers") != null) {
			// The layer list is turned back into text and parsed by SubLayers.
			subLayers = new SubLayers().fromJsonString(obj.get("layers").toString());
		}
		// Without a "layers" entry, subLayers stays null.
		return this;
	}

	public SubLayers getSubLayers() {
		return subLayers;
	}
}
