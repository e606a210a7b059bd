package com.ibm.spss.textanalytics.scoring;

import java.util.ArrayList;
import java.util.List;

/**
 * An output record of the scoring node: its field values, in the order of the data model.
 */
public class ModelerScoreRecord {

	private final List<String> fields = new ArrayList<String>();

	public void addField(String value) {
		fields.add(value);
	}

	public List<String> getFields() {
		return fields;
	}
}
