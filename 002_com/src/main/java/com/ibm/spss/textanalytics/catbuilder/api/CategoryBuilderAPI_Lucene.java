package com.ibm.spss.textanalytics.catbuilder.api;

/**
 * Category building on a repository of Lucene stores.
 */
public class CategoryBuilderAPI_Lucene implements CategoryBuilderAPI {

	public CategoryBuilderAPI_Lucene() {
	}
}
