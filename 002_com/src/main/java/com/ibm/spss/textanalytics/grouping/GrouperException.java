package com.ibm.spss.textanalytics.grouping;

/**
 * Failure while loading or using the morphology resources of term grouping.
 */
public class GrouperException extends Exception {

	private static final long serialVersionUID = 1L;

	public GrouperException(String message, Throwable cause) {
		super(message, cause);
	}
}
