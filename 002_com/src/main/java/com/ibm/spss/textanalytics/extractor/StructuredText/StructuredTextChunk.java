/*
 * Holds a section found by StructuredTextElem.getTextChunk as the half-open span [start, end) of
 * the document and a copy of its text; getTypedElements adds start to item offsets to place them
 * in the document.
 */
package com.ibm.spss.textanalytics.extractor.StructuredText;

/**
 * A section found in a document: its span in the document and its start in the cleansed text.
 */
public class StructuredTextChunk {

	private final StructuredTextElem structuredTextElem;
	private final int start;
	private final int end;
	private final String text;
	/**
	 * Stays 0 until setCleansedStartOffset is called.
	 */
	private int cleansedStartOffset;

	public StructuredTextChunk(StructuredTextElem structuredTextElem, String docText, int start, int end) {
		this.structuredTextElem = structuredTextElem;
		this.start = start;
		this.end = end;
		// substring throws unless 0 <= start <= end <= docText.length().
		this.text = docText.substring(start, end);
	}

	public StructuredTextElem getStructuredTextElem() {
		return structuredTextElem;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getLength() {
		return end - start;
	}

	public String getText() {
		return text;
	}

	public int getCleansedStartOffset() {
		return cleansedStartOffset;
	}

	public void setCleansedStartOffset(int cleansedStartOffset) {
		this.cleansedStartOffset = cleansedStartOffset;
	}
}
