package com.ibm.spss.textanalytics.scoring.api;

import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;

/**
 * Settings of a scoring run: the languages of the extraction (the first one scores), whether
 * relevance ranks are calculated, and whether only the document statistics are wanted.
 */
public class ScoreConfig extends CategoryBuilderAPI.ExportCategoriesConfig {

	private String[] moduleLanguages = { "en" };
	private boolean calculateRelevance = false;
	private boolean documentStatisticsOnly = false;

	public String[] getModuleLanguages() {
		return moduleLanguages;
	}

	public void setModuleLanguages(String... moduleLanguages) {
		this.moduleLanguages = moduleLanguages;
	}

	public boolean isCalculateRelevance() {
		return calculateRelevance;
	}

	public void setCalculateRelevance(boolean calculateRelevance) {
		this.calculateRelevance = calculateRelevance;
	}

	public boolean isDocumentStatisticsOnly() {
		return documentStatisticsOnly;
	}

	public void setDocumentStatisticsOnly(boolean documentStatisticsOnly) {
		this.documentStatisticsOnly = documentStatisticsOnly;
	}
}
