package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.Bits;

/**
 * Reads the records of an extraction store in document order from its lead-term index (see
 * ExtractionReaderLucene): the text is the stored content, and a record without a term vector
 * has no extracted concept.
 */
public class RecordReaderLucene extends ExtractionIndexReaderLucene {

	private int next = 0;

	/** Opens the lead-term index of the repository. */
	public RecordReaderLucene(String repository) throws StorageException {
		super(repository, ExtractionReaderLucene.LEADTERM_DIRNAME);
		open();
	}

	/** The next record, or null after the last one. */
	public RecordLucene getNextRecord() throws StorageException {
		IndexReader reader = getReader();
		Bits liveDocs = MultiFields.getLiveDocs(reader);
		while (next < reader.maxDoc() && liveDocs != null && !liveDocs.get(next))
			next++;
		if (next >= reader.maxDoc())
			return null;
		int doc = next++;
		try {
			String text = reader.document(doc).get(ExtractionReaderLucene.CONTENT_FIELD);
			return new RecordLucene(Integer.toString(doc), text, getSumNbOccForDoc(doc, ExtractionReaderLucene.CONTENT_FIELD) == 0);
		} catch (IOException e) {
			throw new StorageException("error while reading record " + doc + " : " + e);
		}
	}
}
