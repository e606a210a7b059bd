package com.ibm.spss.textanalytics.scoring.api;

/**
 * Document counts of a scoring run.
 */
public class ScoreCategoriesResult {
	public int nbDocuments = 0;
	public int nbEmptyDocuments = 0;
	public int nbDocumentsWithoutExtractedConcepts = 0;
	public int nbDocumentsUncategorized = 0;
}
