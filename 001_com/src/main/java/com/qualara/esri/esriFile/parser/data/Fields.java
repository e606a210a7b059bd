package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of a layer, in the order the service lists them.
 */
public class Fields implements Iterable<Field> {

	private List<Field> fields = new ArrayList<>();

	Fields(List<?> array) {
		if (array != null) {
			for (Object item : array) {
				fields.add(new Field((JSONObject) item));
			}
		}
	}

	@Override
	public Iterator<Field> iterator() {
		return fields.iterator();
	}
}
