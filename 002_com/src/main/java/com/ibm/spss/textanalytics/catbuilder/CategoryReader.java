package com.ibm.spss.textanalytics.catbuilder;

import com.ibm.spss.textanalytics.StorageException;

/**
 * Reads category trees from a category store.
 */
public interface CategoryReader {

	/**
	 * What a category tree read from the store shows.
	 */
	public static class CategoryConfig {
		public enum SortField {
			NONE
		}

		public boolean showSubcats = true;
		public boolean showSubcatIds = true;
		public boolean showNbSubcatsR = false;
		public boolean showDescriptors = true;
		public boolean showId = true;
		public boolean showParentId = true;
		/** Subcategories come in store order. */
		public SortField sortField = SortField.NONE;
	}

	void open() throws StorageException;

	void close() throws StorageException;

	/**
	 * The category catId with, as config says, its descriptors and its subcategories (whole
	 * subtrees); null when the store has no such category.
	 */
	CategoryInfo getCategoryTree(String catId, CategoryConfig config) throws StorageException;
}
