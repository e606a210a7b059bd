package com.ibm.spss.textanalytics.extractor.StructuredText;

/**
 * A typed element of a section: its text, its type name and its span in the document.
 */
public class StructuredTypeElem {

	private final String text;
	private final String typeName;
	private final int start;
	private final int end;

	public StructuredTypeElem(String text, String typeName, int start, int end) {
		this.text = text;
		this.typeName = typeName;
		this.start = start;
		this.end = end;
	}

	public String getText() {
		return text;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
