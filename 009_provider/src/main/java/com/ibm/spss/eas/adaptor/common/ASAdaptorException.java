package com.ibm.spss.eas.adaptor.common;

/**
 * Thrown when the adaptor cannot hand out data, for example before the data set is initialized.
 */
public class ASAdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ASAdaptorException(String message) {
		super(message);
	}
}
