package com.ibm.spss.instrumentation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Reads the event layout: a properties file, named by the setting {@link SegmentConstants#CFG_PROPERTY},
 * whose lines are {@code event=property1,property2,...}. The values of an event are named in that order.
 */
public class SegmentCfgParser {

	private final Properties layouts = new Properties();

	public SegmentCfgParser() {
		String cfgPath = System.getProperty(SegmentConstants.CFG_PROPERTY);
		if (cfgPath == null) {
			return;
		}
		try (InputStream in = new FileInputStream(cfgPath)) {
			layouts.load(in);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * RETURN: the property names of the event, empty if the event is not listed
	 */
	public List<String> getPropertyNames(String event) {
		String names = layouts.getProperty(event);
		if (names == null || names.trim().isEmpty()) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		for (String name : names.split(",")) {
			result.add(name.trim());
		}
		return result;
	}
}
