package com.ibm.spss.instrumentation.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The credentials file the client writes for its signed-in user: a properties file whose key
 * "uniqueId" holds the user's id. It is read on each call, so a later sign-in is seen.
 */
public class CredentialsInfo {

	private static final String UNIQUE_ID_KEY = "uniqueId";

	private final String mCredentialsPath;

	public CredentialsInfo(String credentialsPath) {
		mCredentialsPath = credentialsPath;
	}

	/**
	 * RETURN: the user's id, null when the file or the key is missing
	 */
	public String getUniqueId() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(mCredentialsPath)) {
			properties.load(in);
		} catch (IOException ex) {
			return null;
		}
		String uniqueId = properties.getProperty(UNIQUE_ID_KEY);
		return uniqueId == null ? null : uniqueId.trim();
	}
}
