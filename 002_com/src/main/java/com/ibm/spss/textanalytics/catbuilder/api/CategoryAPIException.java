package com.ibm.spss.textanalytics.catbuilder.api;

/**
 * Failure of a category building or export call.
 */
public class CategoryAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryAPIException(Throwable cause) {
		super(cause);
	}
}
