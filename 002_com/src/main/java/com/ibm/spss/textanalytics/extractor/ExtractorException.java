package com.ibm.spss.textanalytics.extractor;

/**
 * Failure while reading the extraction settings or resources.
 */
public class ExtractorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtractorException(Throwable cause) {
		super(cause);
	}
}
