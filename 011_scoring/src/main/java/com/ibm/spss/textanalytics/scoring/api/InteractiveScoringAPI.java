package com.ibm.spss.textanalytics.scoring.api;

/**
 * Interactive scoring of a repository's documents against its categories (see
 * InteractiveScoringAPI_Lucene).
 */
public interface InteractiveScoringAPI {
}
