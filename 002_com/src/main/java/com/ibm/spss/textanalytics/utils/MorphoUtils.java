package com.ibm.spss.textanalytics.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splitting of term forms into words, punctuation and delimiters.
 */
public class MorphoUtils {

	private static final Pattern WORD_OR_OTHER = Pattern.compile("[\\p{L}\\p{N}]+|.", Pattern.DOTALL);

	/**
	 * The words of extension found left of leadTerm, trimmed; "" when leadTerm is not in
	 * extension or nothing stands before it. ("gold credit card", "credit card") gives "gold".
	 */
	public static String getLeftExtension(String extension, String leadTerm) {
		int pos = extension.indexOf(leadTerm);
		if (pos <= 0)
			return "";
		return extension.substring(0, pos).trim();
	}

	/**
	 * Runs of letters and digits, and every other character (space or punctuation) as a token of
	 * its own; the tokens joined give s again.
	 */
	public static String[] tokenizeOnPunctuationWithPunctuationsAndSpaces(String s) {
		List<String> tokens = new ArrayList<String>();
		Matcher m = WORD_OR_OTHER.matcher(s);
		while (m.find())
			tokens.add(m.group());
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * The text between the matches of delimiters and the matches themselves, in order, leaving
	 * out empty text; the tokens joined give s again.
	 */
	public static List<String> tokenizeWithDelimiters(String s, Pattern delimiters) {
		List<String> tokens = new ArrayList<String>();
		Matcher m = delimiters.matcher(s);
		int start = 0;
		while (m.find()) {
			if (m.start() > start)
				tokens.add(s.substring(start, m.start()));
			if (m.end() > m.start())
				tokens.add(m.group());
			start = m.end();
		}
		if (start < s.length())
			tokens.add(s.substring(start));
		return tokens;
	}
}
