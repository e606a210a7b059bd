package com.ibm.spss.textanalytics.extractor;

/**
 * One typing rule as read from a type file: (priority, 'regexp', 'typename'). A lower priority
 * number comes first.
 */
public class TypeTuple {

	public final int priorityLevel;
	public final String typeName;
	public final String regexp;

	public TypeTuple(int priorityLevel, String typeName, String regexp) {
		this.priorityLevel = priorityLevel;
		this.typeName = typeName;
		this.regexp = regexp;
	}
}
