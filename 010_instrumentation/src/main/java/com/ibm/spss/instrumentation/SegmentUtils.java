package com.ibm.spss.instrumentation;

import java.util.List;

public class SegmentUtils {

	/**
	 * Maps a record (event name followed by its values) to a SegmentData. Values are named by the
	 * event's layout; a value past the layout is named "property" and its position (1-based).
	 *
	 * RETURN: null if the record has no event name
	 */
	public static SegmentData readSegmentDataFromString(String[] record, SegmentCfgParser segmentCfgParser) {
		if (record == null || record.length == 0 || record[0] == null || record[0].isEmpty()) {
			return null;
		}
		SegmentData segmentData = new SegmentData(record[0], System.currentTimeMillis());
		List<String> names = segmentCfgParser.getPropertyNames(record[0]);
		for (int i = 1; i < record.length; i++) {
			String name = i <= names.size() ? names.get(i - 1) : "property" + i;
			segmentData.getProperties().put(name, record[i]);
		}
		return segmentData;
	}
}
