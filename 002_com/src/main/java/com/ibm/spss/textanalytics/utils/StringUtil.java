package com.ibm.spss.textanalytics.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers for term forms, descriptors and escaped lists. The escape character is the
 * backslash throughout.
 */
public class StringUtil {

	public static final char ESCAPE = '\\';

	/**
	 * Puts a backslash before every character of s that is one of chars.
	 */
	public static String escape(String s, String chars) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (chars.indexOf(c) >= 0)
				sb.append(ESCAPE);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Like escape, but leaves a character of chars alone when a backslash already precedes it,
	 * so escaping twice gives the same string.
	 */
	public static String escapeIfNotEscaped(String s, String chars) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (chars.indexOf(c) >= 0 && (i == 0 || s.charAt(i - 1) != ESCAPE))
				sb.append(ESCAPE);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * True for null, the empty string and strings of whitespace only.
	 */
	public static boolean isWhitepace(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String join(Collection<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Joins the items with separator, escaping the separator inside them; splitWithEscape reads
	 * the result back.
	 */
	public static String joinWithEscape(Collection<String> items, char separator) {
		List<String> escaped = new ArrayList<String>(items.size());
		for (String item : items)
			escaped.add(escape(item, String.valueOf(separator)));
		return join(escaped, String.valueOf(separator));
	}

	public static List<String> splitWithEscape(String s, char separator) {
		return splitWithEscape(s, separator, true);
	}

	/**
	 * Splits s at each separator not preceded by a backslash. An escaped separator stays in its
	 * element, with its backslash unless removeEscapes is set. Other backslashes are kept.
	 */
	public static List<String> splitWithEscape(String s, char separator, boolean removeEscapes) {
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ESCAPE && i + 1 < s.length() && s.charAt(i + 1) == separator) {
				if (!removeEscapes)
					sb.append(c);
				sb.append(separator);
				i++;
			} else if (c == separator) {
				parts.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		parts.add(sb.toString());
		return parts;
	}

	public static String longestCommonPrefix(String s1, String s2) {
		int n = Math.min(s1.length(), s2.length());
		int i = 0;
		while (i < n && s1.charAt(i) == s2.charAt(i))
			i++;
		return s1.substring(0, i);
	}

	/**
	 * Trims s and turns each run of whitespace inside it into one space.
	 */
	public static String trimAndNormaliseSpacing(String s) {
		return s.trim().replaceAll("\\s+", " ");
	}
}
