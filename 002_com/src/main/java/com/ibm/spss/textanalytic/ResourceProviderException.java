package com.ibm.spss.textanalytic;

/**
 * A linguistic resource that cannot be found or read.
 */
public class ResourceProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceProviderException(String message) {
		super(message);
	}
}
