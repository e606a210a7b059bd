/*
 * Keeps an in-memory copy of another ExtractionReader's lead terms, so that later queries do not
 * go back to the source. init() opens the source when needed, walks each type's lead terms without
 * an occurrence threshold, and stores both the per-type list and each term's TermInfo. The query
 * methods answer only from these two maps, so before init() or open() they find nothing.
 */
package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.utils.WildCardUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A copy in memory of the lead terms of another ExtractionReader, made by init().
 */
public class ExtractionReaderRAM implements ExtractionReader {

	private final ExtractionReader source;
	/**
	 * Insertion-ordered maps, so getTypes and getLeadTermsMatching follow the order in which the
	 * source returned types and terms.
	 */
	private final Map<String, List<String>> typeToLeadTerms = new LinkedHashMap<String, List<String>>();
	private final Map<String, TermInfo> leadTermToInfo = new LinkedHashMap<String, TermInfo>();
	private boolean open = false;

	public ExtractionReaderRAM(ExtractionReader source) {
		this.source = source;
	}

	/** Reads every lead term of the source, opening it when needed. */
	public void init() throws StorageException {
		if (!source.isOpen())
			source.open();
		// Clearing first makes a repeated init() a full reload rather than a merge with older
		// entries.
		typeToLeadTerms.clear();
		leadTermToInfo.clear();
		for (String typeName : source.getTypes()) {
			List<String> leadTerms = new ArrayList<String>();
			// A threshold of 0 keeps every lead term; the occurrence filter is applied later in
			// getLeadTermsByType from the cached counts.
			Iterator<String> it = source.getLeadTermsByType(typeName, 0);
			while (it.hasNext()) {
				String leadTerm = it.next();
				leadTerms.add(leadTerm);
				leadTermToInfo.put(leadTerm, source.getLeadTermInfo(leadTerm));
			}
			typeToLeadTerms.put(typeName, leadTerms);
		}
		// Set only after every type has loaded; an exception before this point leaves the flag
		// unchanged.
		open = true;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void open() throws StorageException {
		if (!open)
			init();
	}

	@Override
	public Collection<String> getTypes() {
		return typeToLeadTerms.keySet();
	}

	@Override
	public Iterator<String> getLeadTermsByType(String typeName, int minNbOcc) {
		List<String> leadTerms = new ArrayList<String>();
		List<String> all = typeToLeadTerms.get(typeName);
		if (all != null) {
			for (String leadTerm : all) {
				// With minNbOcc 3, a term whose cached count is 2 is left out and one with 3 is
				// kept.
				if (leadTermToInfo.get(leadTerm).getLeadnboccs() >= minNbOcc)
					leadTerms.add(leadTerm);
			}
		}
		return leadTerms.iterator();
	}

	@Override
	public TermInfo getLeadTermInfo(String term) {
		return leadTermToInfo.get(term);
	}

	@Override
	public List<LeadTermMappingReaderLucene.TermTypePair> getLeadTermsMatching(DescriptorExpr wildcard, String typeName) {
		// Compiled once per call and matched against the whole lead term; a null typeName accepts
		// every type.
		Pattern regex = Pattern.compile(WildCardUtils.wildCard2Regex(wildcard.getText()));
		List<LeadTermMappingReaderLucene.TermTypePair> pairs = new ArrayList<LeadTermMappingReaderLucene.TermTypePair>();
		for (Map.Entry<String, TermInfo> entry : leadTermToInfo.entrySet()) {
			String type = entry.getValue().getType();
			if ((typeName == null || typeName.equals(type)) && regex.matcher(entry.getKey()).matches())
				pairs.add(new LeadTermMappingReaderLucene.TermTypePair(entry.getKey(), type));
		}
		return pairs;
	}

	@Override
	public List<String> getFollowTerms(String term) {
		TermInfo info = leadTermToInfo.get(term);
		return info == null ? Collections.<String>emptyList() : info.getFollowTerms();
	}
}
