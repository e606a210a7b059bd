package com.ibm.spss.textanalytics.scoring;

import java.util.Iterator;
import java.util.List;

/**
 * A document scored elsewhere: its id and its score records (descriptors, then their categories).
 */
public class ScoreDoc {

	private final long docId;
	private final List<ScoreRecord> scoreRecords;

	public ScoreDoc(long docId, List<ScoreRecord> scoreRecords) {
		this.docId = docId;
		this.scoreRecords = scoreRecords;
	}

	public long getDocId() {
		return docId;
	}

	public Iterator<ScoreRecord> getScoreRecordsIterator() {
		return scoreRecords.iterator();
	}
}
