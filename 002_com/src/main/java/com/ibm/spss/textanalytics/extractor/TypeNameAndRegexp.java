/*
 * Pairs a type name and priority level with its regexp, compiled once at construction so each
 * match reuses the same Pattern.
 */
package com.ibm.spss.textanalytics.extractor;

import java.util.regex.Pattern;

/**
 * A type name with its regexps ("|"-separated alternatives) compiled as one pattern.
 */
public class TypeNameAndRegexp {

	private final int priorityLevel;
	private final String typeName;
	private final String regexp;
	private final Pattern pattern;

	public TypeNameAndRegexp(int priorityLevel, String typeName, String regexp) {
		this.priorityLevel = priorityLevel;
		this.typeName = typeName;
		this.regexp = regexp;
		// An invalid regexp throws PatternSyntaxException here, so no instance is made.
		this.pattern = Pattern.compile(regexp);
	}

	public int getPriorityLevel() {
		return priorityLevel;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getRegexp() {
		return regexp;
	}

	public Pattern getPattern() {
		return pattern;
	}
}
