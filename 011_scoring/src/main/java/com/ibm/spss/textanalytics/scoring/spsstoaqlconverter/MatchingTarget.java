package com.ibm.spss.textanalytics.scoring.spsstoaqlconverter;

/**
 * A category a descriptor belongs to: its id and its name as the output shows it.
 */
public class MatchingTarget {

	private final String id;
	private final String name;

	public MatchingTarget(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
