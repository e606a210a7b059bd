package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.extractor.lucene.AnalyzerForLeadTermMapping.LeadTermInfo;
import com.ibm.spss.textanalytics.utils.StringUtil;
import com.ibm.spss.textanalytics.utils.WildCardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * The extraction store of a repository, in two Lucene indexes:
 * <ul>
 * <li>the lead-term index (LEADTERM_DIRNAME): one document per record, in record order. Its
 * CONTENT_FIELD stores the record's text and is indexed with one token per occurrence of a lead
 * term (the lead form), with positions, offsets, the type name as payload, and term vectors;</li>
 * <li>the lead-term mapping index (see LeadTermMappingReaderLucene): one document per lead term,
 * with its type and follow terms.</li>
 * </ul>
 */
public class ExtractionReaderLucene extends StorageManagerLucene implements ExtractionReader {

	public static final String LEADTERM_DIRNAME = "leadterm";
	public static final String CONTENT_FIELD = "content";

	private ExtractionIndexReaderLucene leadTermReader = null;
	private LeadTermMappingReaderLucene followTermReader = null;

	@Override
	public void setStoragePath(String storagePath) throws StorageException {
		super.setStoragePath(storagePath);
		leadTermReader = new ExtractionIndexReaderLucene(storagePath, LEADTERM_DIRNAME);
		followTermReader = new LeadTermMappingReaderLucene(storagePath);
	}

	public ExtractionIndexReaderLucene getLeadTermReader() {
		return leadTermReader;
	}

	public LeadTermMappingReaderLucene getFollowTermReader() {
		return followTermReader;
	}

	@Override
	public void open() throws StorageException {
		leadTermReader.open();
		followTermReader.open();
	}

	@Override
	public void close() throws StorageException {
		try {
			leadTermReader.close();
		} finally {
			followTermReader.close();
		}
	}

	@Override
	public boolean isOpen() {
		return leadTermReader != null && leadTermReader.isOpen() && followTermReader.isOpen();
	}

	@Override
	public Collection<String> getTypes() throws StorageException {
		return followTermReader.getTypes();
	}

	@Override
	public Iterator<String> getLeadTermsByType(String typeName, int minNbOcc) throws StorageException {
		List<String> leadTerms = new ArrayList<String>();
		for (String leadTerm : followTermReader.getLeadTermsByType(typeName)) {
			if (getNbOcc(leadTerm) >= minNbOcc)
				leadTerms.add(leadTerm);
		}
		return leadTerms.iterator();
	}

	/**
	 * The type and follow terms from the mapping index, the number of occurrences and documents
	 * from the lead-term index.
	 */
	@Override
	public TermInfo getLeadTermInfo(String term) throws StorageException {
		Document doc = followTermReader.getLeadTermDocument(term);
		if (doc == null)
			return null;
		LeadTermInfo info = new LeadTermInfo(term);
		info.setLeadtype(doc.get(LeadTermMappingReaderLucene.TYPE_FIELD));
		for (String follow : doc.getValues(LeadTermMappingReaderLucene.FOLLOW_FIELD))
			info.addFollow(follow, info.getLeadtype());
		info.setLeadnboccs(getNbOcc(term));
		info.setNbDocs(getLeadTermNbDoc(term));
		return info;
	}

	@Override
	public List<LeadTermMappingReaderLucene.TermTypePair> getLeadTermsMatching(DescriptorExpr wildcard, String typeName) throws StorageException {
		return followTermReader.getLeadTermsMatching(Pattern.compile(WildCardUtils.wildCard2Regex(wildcard.getText())), typeName);
	}

	@Override
	public List<String> getFollowTerms(String term) throws StorageException {
		Document doc = followTermReader.getLeadTermDocument(term);
		if (doc == null)
			return Collections.emptyList();
		return Arrays.asList(doc.getValues(LeadTermMappingReaderLucene.FOLLOW_FIELD));
	}

	/** The number of records holding the lead term. */
	public int getLeadTermNbDoc(String term) throws StorageException {
		try {
			return leadTermReader.getReader().docFreq(new Term(CONTENT_FIELD, term));
		} catch (IOException e) {
			throw new StorageException("error while reading lead term " + term + " : " + e);
		}
	}

	private int getNbOcc(String term) throws StorageException {
		try {
			return (int) leadTermReader.getReader().totalTermFreq(new Term(CONTENT_FIELD, term));
		} catch (IOException e) {
			throw new StorageException("error while reading lead term " + term + " : " + e);
		}
	}

	public long getNbLeadTerms() {
		return followTermReader.getReader().numDocs();
	}

	/**
	 * The lead terms of the record doc that are found in at least minNbDoc records.
	 */
	public Set<TermInfo> getLeadTermInfoSetByDoc(int doc, int minNbDoc) throws StorageException {
		Set<TermInfo> termInfos = new HashSet<TermInfo>();
		try {
			Terms terms = leadTermReader.getReader().getTermVector(doc, CONTENT_FIELD);
			if (terms == null)
				return termInfos;
			TermsEnum termsEnum = terms.iterator(null);
			BytesRef term;
			while ((term = termsEnum.next()) != null) {
				String form = term.utf8ToString();
				if (getLeadTermNbDoc(form) < minNbDoc)
					continue;
				TermInfo info = getLeadTermInfo(form);
				termInfos.add(info != null ? info : new LeadTermInfo(form));
			}
		} catch (IOException e) {
			throw new StorageException("error while reading the lead terms of doc " + doc + " : " + e);
		}
		return termInfos;
	}

	/**
	 * Counts the records, those with text, and those with text but no lead-term occurrence.
	 */
	public NbDocStats getNbDocStats() throws StorageException {
		IndexReader reader = leadTermReader.getReader();
		Bits liveDocs = MultiFields.getLiveDocs(reader);
		int nbDocs = 0, nbNonEmptyDocs = 0, nbNoConceptsExtractedDocs = 0;
		try {
			for (int doc = 0; doc < reader.maxDoc(); doc++) {
				if (liveDocs != null && !liveDocs.get(doc))
					continue;
				nbDocs++;
				if (StringUtil.isWhitepace(reader.document(doc).get(CONTENT_FIELD)))
					continue;
				nbNonEmptyDocs++;
				if (getSumNbOccForDoc(doc) == 0)
					nbNoConceptsExtractedDocs++;
			}
		} catch (IOException e) {
			throw new StorageException("error while counting the records : " + e);
		}
		return new NbDocStats(nbDocs, nbNonEmptyDocs, nbNoConceptsExtractedDocs);
	}

	/** The number of lead-term occurrences in the record doc. */
	public int getSumNbOccForDoc(int doc) throws StorageException {
		return leadTermReader.getSumNbOccForDoc(doc, CONTENT_FIELD);
	}
}
