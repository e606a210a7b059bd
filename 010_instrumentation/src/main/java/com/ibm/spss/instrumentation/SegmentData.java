package com.ibm.spss.instrumentation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One usage event: its name, its properties in the order given and the time it was recorded.
 */
public class SegmentData {

	private final String event;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private long timestamp;

	public SegmentData(String event, long timestamp) {
		this.event = event;
		this.timestamp = timestamp;
	}

	public String getEvent() {
		return event;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
