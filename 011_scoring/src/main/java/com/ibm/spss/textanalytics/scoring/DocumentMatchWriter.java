package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;

import java.util.Set;

import org.apache.lucene.index.IndexWriterConfig.OpenMode;

/**
 * Writes the document-match store: one record per category or descriptor a document matched.
 */
public interface DocumentMatchWriter {

	void open(OpenMode openMode) throws StorageException;

	void close() throws StorageException;

	void writeCat(String catId, String catPath, String docId, Set<String> termMatches, Set<String> tlMatches) throws StorageException;

	void writeDesc(String descriptor, String docId, Set<String> termMatches, Set<String> tlMatches) throws StorageException;
}
