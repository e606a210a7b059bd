package com.ibm.spss.textanalytics.grouping.mr;

import com.ibm.spss.textanalytics.LinkType;

/**
 * A link between two words, such as an inflected word and its base (HAS_BASE).
 */
public class WordLink {

	private final String source;
	private final LinkType type;
	private final String target;

	public WordLink(String source, LinkType type, String target) {
		this.source = source;
		this.type = type;
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public LinkType getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}
}
