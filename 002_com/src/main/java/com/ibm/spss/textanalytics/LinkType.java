package com.ibm.spss.textanalytics;

/**
 * Kinds of links between terms: co-occurrence links, and the morphology links of the dictionary
 * resources (named there by these constants).
 */
public enum LinkType {
	HAS_COOC, DERIVED_FROM, HAS_BASE, HAS_NO_RELATION
}
