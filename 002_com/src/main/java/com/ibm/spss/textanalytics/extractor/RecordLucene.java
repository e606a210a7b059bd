package com.ibm.spss.textanalytics.extractor;

/**
 * A record of the extraction store: its internal id (the number of its document in the lead-term
 * index), its text, and whether no concept was extracted from it.
 */
public class RecordLucene {

	private final String id;
	private final String text;
	private final boolean empty;

	public RecordLucene(String id, String text, boolean empty) {
		this.id = id;
		this.text = text == null ? "" : text;
		this.empty = empty;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	/** True when no concept was extracted from the record. */
	public boolean isEmpty() {
		return empty;
	}
}
