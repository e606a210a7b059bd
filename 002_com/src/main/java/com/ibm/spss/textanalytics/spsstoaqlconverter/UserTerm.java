package com.ibm.spss.textanalytics.spsstoaqlconverter;

/**
 * A term the user gave a type to. A form with a "*" wildcard matches part of a concept; any other
 * form is entire and matches a whole concept.
 */
public class UserTerm {

	private final String form;
	private final String typeName;

	public UserTerm(String form, String typeName) {
		this.form = form;
		this.typeName = typeName;
	}

	public String getForm() {
		return form;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isEntire() {
		return form.indexOf('*') < 0;
	}
}
