package com.ibm.spss.textanalytics.utils;

/**
 * Turns wildcard terms into regular expressions. A term is made of space separated components;
 * a component "*" stands for any number of further words, and a "*" inside a component for any
 * characters within that word. A backslash makes the next character literal.
 */
public class WildCardUtils {

	private static final String REGEX_META = "\\.[]{}()*+?^$|";
	private static final String WORD_SEPARATOR = "[ \\-]+";
	private static final String WORD = "[^\\*\\s]+";
	private static final String IN_WORD = "[^\\*\\s]*";

	/**
	 * The whole term as an anchored regex: words are joined by spaces or hyphens.
	 */
	public static String wildCard2Regex(String wildcard) {
		String[] components = wildcard.trim().split(" +");
		StringBuilder sb = new StringBuilder("^");
		boolean needSeparator = false;
		for (int i = 0; i < components.length; i++) {
			String component = components[i];
			if (component.equals("*")) {
				if (i == 0) {
					sb.append("(").append(WORD).append(WORD_SEPARATOR).append(")*");
				} else {
					sb.append("(").append(WORD_SEPARATOR).append(WORD).append(")*");
					needSeparator = true;
				}
				continue;
			}
			if (needSeparator)
				sb.append(WORD_SEPARATOR);
			sb.append(component2Regex(component, false));
			needSeparator = true;
		}
		return sb.append("$").toString();
	}

	/**
	 * One component (word) as a regex, anchored with ^ and $ when anchored is set.
	 */
	public static String component2Regex(String component, boolean anchored) {
		StringBuilder sb = new StringBuilder();
		if (anchored)
			sb.append('^');
		for (int i = 0; i < component.length(); i++) {
			char c = component.charAt(i);
			if (c == '\\' && i + 1 < component.length()) {
				c = component.charAt(++i);
			} else if (c == '*') {
				sb.append(IN_WORD);
				continue;
			}
			if (REGEX_META.indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		if (anchored)
			sb.append('$');
		return sb.toString();
	}
}
