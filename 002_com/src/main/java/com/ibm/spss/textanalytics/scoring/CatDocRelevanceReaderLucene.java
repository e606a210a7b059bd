/*
 * Reads the Lucene index in the catDocRelevance subdirectory of the storage path to find the
 * relevance value stored for a category and document pair. Call open first: it creates the reader
 * and the merged field view that getRelevance uses, and close releases that reader. storeExists
 * checks whether such an index is present without keeping anything open. Pairs are looked up as
 * catId + "__" + docId in the catIdDocId field.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

public class CatDocRelevanceReaderLucene extends StorageManagerLucene {
	private IndexReader reader = null;
	private Fields indexFields;
	private IndexSearcher indexSearcher;
	private String dirname = "catDocRelevance";
	final static Logger logger = Logger.getLogger(CatDocRelevanceReaderLucene.class);
	
	public CatDocRelevanceReaderLucene(String storagePath) throws StorageException{
		this.setStoragePath(storagePath);
	}

	/**
	 * Returns false at once when the directory is missing; otherwise Lucene decides, and the
	 * directory is closed whether or not that check throws.
	 */
	public static boolean storeExists(String repository) throws StorageException{
		File dirPath = new File(repository + File.separatorChar + "catDocRelevance");
		if (!dirPath.exists()) {
			return false; 
		}
		try {
			Directory directory = FSDirectory.open(dirPath);
			try {
				return DirectoryReader.indexExists(directory);
			} finally {
				directory.close();
			}
		} catch (IOException e) {
			throw new StorageException("error while looking for index at " + dirPath + " : " + e);
		}
	}

	@Override
	public void close() throws StorageException{
		try {
			if (reader!=null) reader.close();
		} catch (IOException e) {
			throw new StorageException("error while closing " + dirname);
		}
	}

	@Override
	public void open() throws StorageException {
		File dirPath = new File(getStoragePath() +  File.separatorChar + dirname);
		try {
			Directory directory = FSDirectory.open(dirPath);
			reader = DirectoryReader.open(directory);
			indexFields  = MultiFields.getFields(reader);
			if (reader!=null) indexSearcher = new IndexSearcher(reader);
		} catch (IOException e) {
			throw new StorageException("error while opening " + dirPath);
		}
	}
	
	/**
	 * Returns null when the index is not open, the catIdDocId field is absent, the key is not
	 * found, or only deleted documents hold it. For catId "7" and docId "d1" the key is "7__d1",
	 * and only the first live match is read.
	 */
	public String getRelevance(String catId, String docId) throws StorageException {
		String catIdDocIdKey = catId + "__" + docId;
		try{
			
			if (indexFields == null) return null;
			Terms terms = indexFields.terms("catIdDocId");
			if (terms == null) return null;
			TermsEnum termsEnum = terms.iterator(null);
			if (!termsEnum.seekExact(new BytesRef(catIdDocIdKey))) return null;

			// Lucene gives null here when the index has no deletions, which makes the enumeration
			// accept every document.
			Bits liveDocs = MultiFields.getLiveDocs(reader);
			DocsEnum prevDocsEnum = null;
			DocsEnum docsEnum = termsEnum.docs(liveDocs, prevDocsEnum);
			int docNum = Integer.MAX_VALUE;
			// Integer.MAX_VALUE marks that no (live) document holds the key
			if ((docNum=docsEnum.nextDoc()) == Integer.MAX_VALUE) return null; 
			Document d = reader.document(docNum);
			// Null if the matched document has no stored relevance field.
			return d.get("relevance");
		}
		catch(Exception e){
			// Every failure is logged and rethrown as a StorageException, so callers can tell an
			// error apart from a missing key.
			logger.info("getRelevance: " + e.getMessage());
			throw new StorageException(e);
		}
	}

}
