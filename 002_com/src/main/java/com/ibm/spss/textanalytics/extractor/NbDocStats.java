package com.ibm.spss.textanalytics.extractor;

/**
 * Document counts of an extraction store: all documents, those with text, and those with text
 * but no extracted concept.
 */
public class NbDocStats {

	private final int nbDocs;
	private final int nbNonEmptyDocs;
	private final int nbNoConceptsExtractedDocs;

	public NbDocStats(int nbDocs, int nbNonEmptyDocs, int nbNoConceptsExtractedDocs) {
		this.nbDocs = nbDocs;
		this.nbNonEmptyDocs = nbNonEmptyDocs;
		this.nbNoConceptsExtractedDocs = nbNoConceptsExtractedDocs;
	}

	public int getNbDocs() {
		return nbDocs;
	}

	public int getNbNonEmptyDocs() {
		return nbNonEmptyDocs;
	}

	public int getNbNoConceptsExtractedDocs() {
		return nbNoConceptsExtractedDocs;
	}
}
