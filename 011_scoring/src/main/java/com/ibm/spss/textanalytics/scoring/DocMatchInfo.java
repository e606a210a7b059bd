package com.ibm.spss.textanalytics.scoring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The matches of a document for a category or descriptor: the matched terms and TLs.
 */
public class DocMatchInfo {

	private final String docId;
	private final List<String> termMatches;
	private final List<String> tlMatches;

	public DocMatchInfo(String docId, Collection<String> termMatches, Collection<String> tlMatches) {
		this.docId = docId;
		this.termMatches = new ArrayList<String>(termMatches);
		this.tlMatches = new ArrayList<String>(tlMatches);
	}

	public String getDocId() {
		return docId;
	}

	public List<String> getTermMatches() {
		return termMatches;
	}

	public List<String> getTLMatches() {
		return tlMatches;
	}
}
