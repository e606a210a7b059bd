/*
 * Formats the time since a start date as hours, minutes, seconds and milliseconds, with hours not
 * wrapped at 24.
 */
package com.ibm.spss.textanalytics.utils;

import java.util.Date;

public class TimeUtil {

	/**
	 * Time since start, as "h:mm:ss.SSS".
	 */
	public static String getElapsedTime(Date start) {
		long ms = System.currentTimeMillis() - start.getTime();
		return String.format("%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}
}
