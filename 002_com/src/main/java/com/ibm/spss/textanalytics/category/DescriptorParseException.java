package com.ibm.spss.textanalytics.category;

/**
 * A category rule that does not follow the rule syntax; the message names the fault.
 */
public class DescriptorParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DescriptorParseException(String message) {
		super(message);
	}
}
