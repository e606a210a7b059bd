package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;

import java.util.List;
import java.util.Set;

/**
 * Reads the document-match store: which documents matched which categories and descriptors, with
 * the terms and TLs that matched.
 */
public interface DocumentMatchReader {

	/** A category id with the path of the category. */
	public static class CatIdWithPath {
		private final String catId;
		private final String path;

		public CatIdWithPath(String catId, String path) {
			this.catId = catId;
			this.path = path;
		}

		public String getCatId() {
			return catId;
		}

		public String getPath() {
			return path;
		}
	}

	void open() throws StorageException;

	void close() throws StorageException;

	boolean isOpen();

	void ensureOpen() throws StorageException;

	List<String> getDocIdsForDescriptor(String descriptor) throws StorageException;

	List<String> getDocIdsForCategory(String catId) throws StorageException;

	/** The ids of the documents with at least one category or descriptor match. */
	Set<String> getDocIds() throws StorageException;

	long getNbDocIds() throws StorageException;

	List<String> getCatIds() throws StorageException;

	List<DocMatchInfo> getDocMatchesForDescriptor(String descriptor) throws StorageException;

	List<DocMatchInfo> getDocMatchesForCategory(String catId) throws StorageException;

	/** Adds the matches of each descriptor of category to it and returns its number of documents. */
	int getMatchingDocsForCategory(CategoryInfo category) throws StorageException;

	List<String> getDescsForDoc(String docId) throws StorageException;

	List<String> getCatIdsForDoc(String docId) throws StorageException;

	List<CatIdWithPath> getCatIdWithPathsForDoc(String docId) throws StorageException;

	List<String> getDescriptorsForDoc(String docId) throws StorageException;

	DocMatchInfo getDocMatchInfoForCategories(String docId, Set<String> catIds) throws StorageException;

	DocMatchInfo getDocMatchInfoForDescriptors(String docId, Set<String> descriptors) throws StorageException;

	/** Prints the number of documents with at least one category. */
	void checkDocMatchIndex() throws StorageException;
}
