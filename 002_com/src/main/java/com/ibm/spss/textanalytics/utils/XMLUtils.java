package com.ibm.spss.textanalytics.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public class XMLUtils {

	/**
	 * Escapes the characters that may not stand as such in XML text or attribute values.
	 */
	public static String encodeHTMLCharacters(String s) {
		return StringEscapeUtils.escapeXml10(s);
	}
}
