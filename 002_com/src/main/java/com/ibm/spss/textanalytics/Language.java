package com.ibm.spss.textanalytics;

import java.util.Locale;

/**
 * Languages of the text analytics resources, named by their ISO 639-1 code.
 */
public enum Language {
	en, de, fr, es, it, nl, pt;

	public Locale getLocale() {
		return new Locale(name());
	}
}
