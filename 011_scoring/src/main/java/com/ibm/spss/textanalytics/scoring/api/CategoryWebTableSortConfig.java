/*
 * Pairs the field the category co-occurrence table is sorted by with a direction. Both are fixed
 * at construction and read back through the getters.
 */
package com.ibm.spss.textanalytics.scoring.api;

/**
 * How the category co-occurrence table is sorted.
 */
public class CategoryWebTableSortConfig {

	/**
	 * The keys to sort by: NONE, or one column of the table.
	 */
	public enum SortFieldParamValue {
		NONE, nbSharedDocs, category1, category2
	}

	public enum SortOrderParamValue {
		ascending, descending
	}

	private final SortFieldParamValue sortField;
	private final SortOrderParamValue sortOrder;

	public CategoryWebTableSortConfig(SortFieldParamValue sortField, SortOrderParamValue sortOrder) {
		this.sortField = sortField;
		this.sortOrder = sortOrder;
	}

	public SortFieldParamValue getSortField() {
		return sortField;
	}

	public SortOrderParamValue getSortOrder() {
		return sortOrder;
	}
}
