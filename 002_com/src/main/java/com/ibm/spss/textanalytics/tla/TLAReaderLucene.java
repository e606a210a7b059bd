package com.ibm.spss.textanalytics.tla;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;

import java.io.IOException;

import org.apache.lucene.index.Terms;

/**
 * Reader of the lead-term pattern index of a repository ("leadtermpattern"): laid out like the
 * lead-term index, one document per record whose content field holds the occurrences of the
 * term patterns found in it.
 */
public class TLAReaderLucene extends ExtractionIndexReaderLucene {

	public static final String DIRNAME = "leadtermpattern";

	public TLAReaderLucene() throws StorageException {
		super(null, DIRNAME);
	}

	/**
	 * The number of pattern occurrences in the record doc, or with countOccurrences false the
	 * number of distinct patterns.
	 */
	public int getSumNbOccTermPatternForDoc(int doc, boolean countOccurrences) throws StorageException {
		if (countOccurrences)
			return getSumNbOccForDoc(doc, ExtractionReaderLucene.CONTENT_FIELD);
		try {
			Terms terms = getReader().getTermVector(doc, ExtractionReaderLucene.CONTENT_FIELD);
			return terms == null ? 0 : (int) terms.size();
		} catch (IOException e) {
			throw new StorageException("error while reading the patterns of doc " + doc + " : " + e);
		}
	}
}
