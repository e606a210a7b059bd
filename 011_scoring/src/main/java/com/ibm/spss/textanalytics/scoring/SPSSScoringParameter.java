package com.ibm.spss.textanalytics.scoring;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a scoring run: the model type ("Categories" or "Concepts"), the scoring mode
 * ("Records" gives one record per match, "Fields" one field per selected category), whether the
 * run is interactive, how categories are named and what the output fields hold.
 */
public class SPSSScoringParameter {

	private boolean interactiveScoring = false;
	private String language = "en";
	private String modelType = "Categories";
	private String scoringMode = "Records";
	private String excludedSubcategoriesDescriptors = "Ignore";
	private String categoryPath = "Full";
	private boolean fieldAsCounts = false;
	private String trueValue = "T";
	private String falseValue = "F";
	private final Map<String, String> selectedCategoriesCodes = new HashMap<String, String>();

	public boolean isInteractiveScoring() {
		return interactiveScoring;
	}

	public void setInteractiveScoring(boolean interactiveScoring) {
		this.interactiveScoring = interactiveScoring;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public boolean isCategoryModel() {
		return "Categories".equalsIgnoreCase(modelType);
	}

	public boolean isConceptModel() {
		return "Concepts".equalsIgnoreCase(modelType);
	}

	public void setScoringMode(String scoringMode) {
		this.scoringMode = scoringMode;
	}

	public boolean isScoringAsFields() {
		return "Fields".equalsIgnoreCase(scoringMode);
	}

	public String getExcludedSubcategoriesDescriptors() {
		return excludedSubcategoriesDescriptors;
	}

	/** "Ignore": a descriptor makes only its own category match, not the ones above it. */
	public void setExcludedSubcategoriesDescriptors(String excludedSubcategoriesDescriptors) {
		this.excludedSubcategoriesDescriptors = excludedSubcategoriesDescriptors;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	/** "Abbreviated": a category is named by its name, otherwise by its path. */
	public void setCategoryPath(String categoryPath) {
		this.categoryPath = categoryPath;
	}

	/** Whether the fields of a concept model hold counts instead of flags. */
	public boolean isFieldAsCounts() {
		return fieldAsCounts;
	}

	public void setFieldAsCounts(boolean fieldAsCounts) {
		this.fieldAsCounts = fieldAsCounts;
	}

	public String getTrueValue() {
		return trueValue;
	}

	public void setTrueValue(String trueValue) {
		this.trueValue = trueValue;
	}

	public String getFalseValue() {
		return falseValue;
	}

	public void setFalseValue(String falseValue) {
		this.falseValue = falseValue;
	}

	/** The categories that get an output field: target (as the scorer names it) to field name. */
	public Map<String, String> getSelectedCategoriesCodes() {
		return selectedCategoriesCodes;
	}

	/** The field name of a selected category, otherwise the target itself. */
	public String getOutputCategoryName(String target) {
		String name = selectedCategoriesCodes.get(target);
		return name == null ? target : name;
	}
}
