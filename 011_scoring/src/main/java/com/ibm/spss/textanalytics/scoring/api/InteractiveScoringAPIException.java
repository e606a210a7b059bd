/*
 * Checked exception for interactive scoring calls, built either from a message or around an
 * underlying cause.
 */
package com.ibm.spss.textanalytics.scoring.api;

/**
 * Failure of an interactive scoring call.
 */
public class InteractiveScoringAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public InteractiveScoringAPIException(String message) {
		super(message);
	}

	public InteractiveScoringAPIException(Throwable cause) {
		super(cause);
	}
}
