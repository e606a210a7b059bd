/*
 * Builds a small Lucene extraction store on disk for tests, with no extractor involved. The tokens
 * of each record come from a regex scan for the lead terms and their follow forms, narrowed to the
 * longest non-overlapping matches. Each token is the lead term itself, with the matched span as
 * offsets and the type as payload, while the record's full text is stored as is. A second index
 * maps each lead term to its type and follow terms. Both indexes are recreated on every write.
 */
package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.FieldInfo.IndexOptions;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Writes a five-record extraction store: the lead-term index (stored text, one token per lead-term
 * occurrence with offsets, positions, type payload and term vectors) and the lead-term mapping.
 */
public class ExtractionStoreFixture {

	/**
	 * Record 3 is empty and record 4 mentions no lead term, and the reader tests count on both.
	 */
	public static final String[] DOCS = {
			"My gold credit card was lost in London. I called the bank.",
			"The bank sent a new credit card to Paris. Credit cards are handy.",
			"Paris and London accept my credit card. The bank card is at the bank.",
			"",
			"Nothing to see here." };

	/** lead term, type, follow terms */
	public static final String[][] LEAD_TERMS = {
			{ "bank", "Unknown" },
			{ "bank card", "Unknown" },
			{ "credit card", "Unknown", "credit cards" },
			{ "gold credit card", "Unknown" },
			{ "london", "Location" },
			{ "paris", "Location" } };

	/**
	 * The type is frozen so that the shared instance cannot change. It keeps positions, offsets
	 * and payloads both in the postings and in the term vectors.
	 */
	private static final FieldType CONTENT = new FieldType();
	static {
		CONTENT.setIndexed(true);
		CONTENT.setTokenized(true);
		CONTENT.setStored(true);
		CONTENT.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
		CONTENT.setStoreTermVectors(true);
		CONTENT.setStoreTermVectorPositions(true);
		CONTENT.setStoreTermVectorOffsets(true);
		CONTENT.setStoreTermVectorPayloads(true);
		CONTENT.freeze();
	}

	/** Writes the store into repository and returns its path. */
	public static String write(File repository) throws IOException {
		return write(repository, DOCS, LEAD_TERMS);
	}

	/** Writes a store of other records and lead terms (laid out as DOCS and LEAD_TERMS). */
	public static String write(File repository, String[] docs, String[][] leadTerms) throws IOException {
		try (IndexWriter writer = writer(repository, ExtractionReaderLucene.LEADTERM_DIRNAME)) {
			for (String text : docs) {
				Field content = new Field(ExtractionReaderLucene.CONTENT_FIELD, text, CONTENT);
				// The stored value is the full text, but the supplied token stream takes the place
				// of analysing that text.
				content.setTokenStream(new Occurrences(occurrences(text, leadTerms)));
				Document doc = new Document();
				doc.add(content);
				writer.addDocument(doc);
			}
		}
		// The mapping index holds one document per lead term: term and type are indexed
		// unanalysed, and follow terms are only stored.
		try (IndexWriter writer = writer(repository, LeadTermMappingReaderLucene.DIRNAME)) {
			for (String[] leadTerm : leadTerms) {
				Document doc = new Document();
				doc.add(new StringField(LeadTermMappingReaderLucene.TERM_FIELD, leadTerm[0], Field.Store.YES));
				doc.add(new StringField(LeadTermMappingReaderLucene.TYPE_FIELD, leadTerm[1], Field.Store.YES));
				for (int i = 2; i < leadTerm.length; i++)
					doc.add(new StoredField(LeadTermMappingReaderLucene.FOLLOW_FIELD, leadTerm[i]));
				writer.addDocument(doc);
			}
		}
		return repository.getPath();
	}

	private static IndexWriter writer(File repository, String dirname) throws IOException {
		// OpenMode.CREATE replaces any index already in the folder, so each write starts empty.
		return new IndexWriter(FSDirectory.open(new File(repository, dirname)),
				new IndexWriterConfig(StorageManagerLucene.LUCENE_VERSION, new KeywordAnalyzer()).setOpenMode(OpenMode.CREATE));
	}

	/** start, end, lead term, type: the longest forms found, not overlapping, in text order */
	private static List<Object[]> occurrences(String text, String[][] leadTerms) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (String[] leadTerm : leadTerms) {
			// Index 0 is the lead term and index 1 its type, so the loop visits 0 and then 2
			// onward. For credit card it tries credit card and then credit cards.
			for (int i = 0; i < leadTerm.length; i = i == 0 ? 2 : i + 1) {
				// Matching ignores case, and a match may not touch a letter on either side. So
				// credit card does not match inside Credit cards, while credit cards does.
				Matcher m = Pattern.compile("(?i)(?<!\\p{L})" + Pattern.quote(leadTerm[i]) + "(?!\\p{L})").matcher(text);
				while (m.find())
					found.add(new Object[] { m.start(), m.end(), leadTerm[0], leadTerm[1] });
			}
		}
		// Sorting by start, with the longer match first on ties, lets the greedy pass below keep
		// the longest form. In record 2, bank card and bank start together, and bank card comes
		// first.
		Collections.sort(found, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
				int byStart = (Integer) o1[0] - (Integer) o2[0];
				return byStart != 0 ? byStart : (Integer) o2[1] - (Integer) o1[1];
			}
		});
		List<Object[]> kept = new ArrayList<Object[]>();
		int end = 0;
		for (Object[] occ : found) {
			// An occurrence is kept only if it starts at or after the end of the last one kept.
			// Since end starts at 0, the first occurrence in the list is always kept. In record 0,
			// gold credit card at offset 3 ends at 19, so credit card at 8 is dropped.
			if ((Integer) occ[0] >= end) {
				kept.add(occ);
				end = (Integer) occ[1];
			}
		}
		return kept;
	}

	/**
	 * Replays the kept occurrences as tokens. The indexing chain calls reset before reading, which
	 * rewinds next to 0.
	 */
	private static class Occurrences extends TokenStream {
		private final List<Object[]> occs;
		private int next;
		private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
		private final OffsetAttribute offset = addAttribute(OffsetAttribute.class);
		private final PayloadAttribute payload = addAttribute(PayloadAttribute.class);

		Occurrences(List<Object[]> occs) {
			this.occs = occs;
		}

		@Override
		public void reset() {
			next = 0;
		}

		@Override
		public boolean incrementToken() {
			if (next >= occs.size())
				return false;
			// Clearing comes first because term.append adds to the text already there, and without
			// it the previous token's text would remain.
			clearAttributes();
			Object[] occ = occs.get(next++);
			term.append((String) occ[2]);
			offset.setOffset((Integer) occ[0], (Integer) occ[1]);
			// The type name is carried as the payload, encoded as the UTF-8 bytes of the string.
			payload.setPayload(new BytesRef((String) occ[3]));
			return true;
		}
	}
}
