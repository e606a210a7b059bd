/*
 * open must run before write, and close after the last write. open creates the Lucene writer
 * through the inherited openWriter, each write adds one document, and close hands the writer to
 * closeWriter and drops it.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;

/**
 * Writes the catDocRelevance index that CatDocRelevanceReaderLucene reads: one record per category
 * and document, keyed catId__docId, with the relevance rank. Opening replaces the former ranks.
 */
public class CatDocRelevanceWriterLucene extends StorageManagerLucene {

	private static final String DIRNAME = "catDocRelevance";
	private IndexWriter writer = null;

	public CatDocRelevanceWriterLucene(String repository) throws StorageException {
		setStoragePath(repository);
	}

	@Override
	public void open() throws StorageException {
		// OpenMode.CREATE is what discards the existing index.
		writer = openWriter(getStoragePath(), DIRNAME, OpenMode.CREATE);
	}

	@Override
	public void close() throws StorageException {
		closeWriter(writer, DIRNAME);
		writer = null;
	}

	public void write(String catId, int docId, String relevance) throws StorageException {
		Document doc = new Document();
		// Indexed untokenized so a key matches exactly; for example, catId c12 and docId 7 give
		// c12__7.
		doc.add(new StringField("catIdDocId", catId + "__" + docId, Field.Store.YES));
		// Stored only, so it is returned with a hit but cannot be searched.
		doc.add(new StoredField("relevance", relevance));
		try {
			writer.addDocument(doc);
		} catch (IOException e) {
			throw new StorageException("error while writing to " + DIRNAME + " : " + e);
		}
	}
}
