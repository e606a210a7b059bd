package com.ibm.spss.common.licensing.logging;

/**
 * The default logger: drops every line.
 */
public class NullLogger implements LicenseLogger {
	@Override
	public void logTrace(String message) {
	}

	@Override
	public void logWarning(String message) {
	}

	@Override
	public void logError(String message) {
	}
}
