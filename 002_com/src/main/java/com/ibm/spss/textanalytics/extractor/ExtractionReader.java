package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.category.DescriptorExpr;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The lead terms of an extraction store: their types, occurrences and follow terms.
 */
public interface ExtractionReader {

	boolean isOpen();

	void open() throws StorageException;

	Collection<String> getTypes() throws StorageException;

	/** The lead terms of the type with at least minNbOcc occurrences. */
	Iterator<String> getLeadTermsByType(String typeName, int minNbOcc) throws StorageException;

	/** null when term is no lead term */
	TermInfo getLeadTermInfo(String term) throws StorageException;

	/**
	 * The lead terms matching the wildcard term (see WildCardUtils) and, unless typeName is null,
	 * of that type.
	 */
	List<LeadTermMappingReaderLucene.TermTypePair> getLeadTermsMatching(DescriptorExpr wildcard, String typeName) throws StorageException;

	/** The follow terms of the lead term; empty when it is no lead term */
	List<String> getFollowTerms(String term) throws StorageException;
}
