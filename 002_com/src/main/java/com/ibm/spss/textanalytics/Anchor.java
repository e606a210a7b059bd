package com.ibm.spss.textanalytics;

/**
 * Where a search form must sit in the indexed term.
 */
public enum Anchor {
	EXACT, STARTWITH, ENDWITH, CONTAINS
}
