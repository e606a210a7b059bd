package com.ibm.spss.textanalytics;

import java.util.List;

/**
 * What the extraction store knows of a lead term: its type, the terms grouped under it (its
 * follow terms) and its number of occurrences.
 */
public interface TermInfo {

	String getType();

	List<String> getFollowTerms();

	int getLeadnboccs();
}
