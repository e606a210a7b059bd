package com.ibm.spss.textanalytics;

/**
 * Text span within which two terms count as co-occurring.
 */
public enum TextUnit {
	DOCUMENT, SENTENCE, PARAGRAPH, LINE
}
