package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The object ids of a layer and the name of its id field.
 */
public class ObjectIds implements JsonReader<ObjectIds> {

	private String objectIdFieldName;

	private List<Integer> objectIds = new ArrayList<>();

	/**
	 * The ids are kept in ascending order.
	 */
	@Override
	public ObjectIds fromJsonString(String json) {
		JSONObject obj = JsonReader.parse(json);
		if (obj == null) {
			return null;
		}
		objectIdFieldName = (String) obj.get("objectIdFieldName");
		if (obj.get("objectIds") != null) {
			for (Object id : (List<?>) obj.get("objectIds")) {
				objectIds.add(((Number) id).intValue());
			}
		}
		Collections.sort(objectIds);
		return this;
	}

	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	public List<Integer> getObjectIds() {
		return objectIds;
	}
}
