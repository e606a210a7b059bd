package com.ibm.spss.instrumentation;

/**
 * Names of the settings (system properties) of the tracking service.
 * No write key is kept in the code: each application type reads its key from a setting.
 */
public class SegmentConstants {

	/** URL of the batch call of the tracking service. */
	public static final String ENDPOINT_PROPERTY = "segment.endpoint";
	public static final String DEFAULT_ENDPOINT = "https://api.segment.io/v1/batch";

	/** Prefix of the write key setting; the application type id follows it. */
	public static final String WRITE_KEY_PROPERTY = "segment.writeKey.";

	/** File that lists, per event, the names of its properties. */
	public static final String CFG_PROPERTY = "segment.cfg";

	public static String getSegmentWriteKey(int applicationTypeId) {
		return System.getProperty(WRITE_KEY_PROPERTY + applicationTypeId, "");
	}

	public static String getEndpoint() {
		return System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT);
	}
}
