package com.ibm.spss.common.licensing.logging;

/**
 * Receives the trace, warning and error lines of the licensing library.
 * The host application installs its own with LicenseManager.setLogger.
 */
public interface LicenseLogger {
	public void logTrace(String message);

	public void logWarning(String message);

	public void logError(String message);
}
