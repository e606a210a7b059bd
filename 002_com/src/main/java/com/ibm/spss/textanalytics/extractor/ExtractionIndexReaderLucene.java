package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.store.FSDirectory;

/**
 * Reader of one index of the extraction store, a sub folder of the repository.
 */
public class ExtractionIndexReaderLucene extends StorageManagerLucene {

	private final String dirname;
	private IndexReader reader = null;
	private Fields indexFields = null;

	public ExtractionIndexReaderLucene(String storagePath, String dirname) throws StorageException {
		setStoragePath(storagePath);
		this.dirname = dirname;
	}

	@Override
	public void open() throws StorageException {
		if (isOpen())
			return;
		File dirPath = new File(getStoragePath() + File.separatorChar + dirname);
		try {
			reader = DirectoryReader.open(FSDirectory.open(dirPath));
			indexFields = MultiFields.getFields(reader);
		} catch (IOException e) {
			throw new StorageException("error while opening " + dirPath + " : " + e);
		}
	}

	@Override
	public void close() throws StorageException {
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e) {
			throw new StorageException("error while closing " + dirname + " : " + e);
		} finally {
			reader = null;
			indexFields = null;
		}
	}

	public boolean isOpen() {
		return reader != null;
	}

	public IndexReader getReader() {
		return reader;
	}

	/** The postings of the index, or null when it holds none. */
	public Fields getIndexFields() {
		return indexFields;
	}

	/**
	 * The sum of the term frequencies in the term vector of field for doc; 0 when the doc has no
	 * such vector.
	 */
	public int getSumNbOccForDoc(int doc, String field) throws StorageException {
		try {
			Terms terms = reader.getTermVector(doc, field);
			int sum = 0;
			if (terms != null) {
				TermsEnum termsEnum = terms.iterator(null);
				while (termsEnum.next() != null)
					sum += termsEnum.totalTermFreq();
			}
			return sum;
		} catch (IOException e) {
			throw new StorageException("error while reading the term vector of doc " + doc + " in " + dirname + " : " + e);
		}
	}
}
