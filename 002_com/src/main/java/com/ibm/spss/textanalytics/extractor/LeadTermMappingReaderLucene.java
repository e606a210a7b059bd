package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.StorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * Reader of the lead-term mapping index of the extraction store: one document per lead term, with
 * its form (TERM_FIELD), its type (TYPE_FIELD) and the forms grouped under it (FOLLOW_FIELD, one
 * value each).
 */
public class LeadTermMappingReaderLucene extends ExtractionIndexReaderLucene {

	public static final String DIRNAME = "leadtermmapping";
	public static final String TERM_FIELD = "term";
	public static final String TYPE_FIELD = "type";
	public static final String FOLLOW_FIELD = "follow";

	/** A lead term with its type. */
	public static class TermTypePair {
		private final String term;
		private final String type;

		public TermTypePair(String term, String type) {
			this.term = term;
			this.type = type;
		}

		public String getTerm() {
			return term;
		}

		public String getType() {
			return type;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TermTypePair))
				return false;
			TermTypePair other = (TermTypePair) o;
			return term.equals(other.term) && (type == null ? other.type == null : type.equals(other.type));
		}

		@Override
		public int hashCode() {
			return term.hashCode() * 31 + (type == null ? 0 : type.hashCode());
		}

		@Override
		public String toString() {
			return term + "/" + type;
		}
	}

	/** A lead term with its type and the number of its document in the mapping index. */
	public static class TermTypePairWithDocIndex extends TermTypePair {
		private final int docIndex;

		public TermTypePairWithDocIndex(String term, String type, int docIndex) {
			super(term, type);
			this.docIndex = docIndex;
		}

		public int getDocIndex() {
			return docIndex;
		}
	}

	public LeadTermMappingReaderLucene(String storagePath) throws StorageException {
		super(storagePath, DIRNAME);
	}

	public Iterator<TermTypePairWithDocIndex> getLeadTermTypePairs() throws StorageException {
		return getLeadTermTypePairs(0);
	}

	/**
	 * The lead terms from the mapping document number from on, in document order.
	 */
	public Iterator<TermTypePairWithDocIndex> getLeadTermTypePairs(final int from) throws StorageException {
		ensureOpen();
		final Bits liveDocs = MultiFields.getLiveDocs(getReader());
		return new Iterator<TermTypePairWithDocIndex>() {
			private int next = skipDeleted(from);

			private int skipDeleted(int doc) {
				while (doc < getReader().maxDoc() && liveDocs != null && !liveDocs.get(doc))
					doc++;
				return doc;
			}

			@Override
			public boolean hasNext() {
				return next < getReader().maxDoc();
			}

			@Override
			public TermTypePairWithDocIndex next() {
				if (!hasNext())
					throw new NoSuchElementException();
				try {
					Document doc = getReader().document(next);
					TermTypePairWithDocIndex pair = new TermTypePairWithDocIndex(doc.get(TERM_FIELD), doc.get(TYPE_FIELD), next);
					next = skipDeleted(next + 1);
					return pair;
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/** The mapping document of the lead term, or null when it is not a lead term. */
	public Document getLeadTermDocument(String term) throws StorageException {
		List<Integer> docs = getDocs(TERM_FIELD, term);
		try {
			return docs.isEmpty() ? null : getReader().document(docs.get(0));
		} catch (IOException e) {
			throw new StorageException("error while reading lead term " + term + " : " + e);
		}
	}

	/** The type names of the lead terms, sorted. */
	public Set<String> getTypes() throws StorageException {
		ensureOpen();
		Set<String> types = new TreeSet<String>();
		try {
			Terms terms = getIndexFields() == null ? null : getIndexFields().terms(TYPE_FIELD);
			if (terms != null) {
				TermsEnum termsEnum = terms.iterator(null);
				BytesRef type;
				while ((type = termsEnum.next()) != null)
					types.add(type.utf8ToString());
			}
		} catch (IOException e) {
			throw new StorageException("error while reading the types : " + e);
		}
		return types;
	}

	/** The lead terms of the type, in document order. */
	public List<String> getLeadTermsByType(String type) throws StorageException {
		List<String> leadTerms = new ArrayList<String>();
		try {
			for (int doc : getDocs(TYPE_FIELD, type))
				leadTerms.add(getReader().document(doc).get(TERM_FIELD));
		} catch (IOException e) {
			throw new StorageException("error while reading the lead terms of type " + type + " : " + e);
		}
		return leadTerms;
	}

	/**
	 * The lead terms whose whole form matches the regex and, unless type is null, of that type.
	 */
	public List<TermTypePair> getLeadTermsMatching(Pattern regex, String type) throws StorageException {
		List<TermTypePair> pairs = new ArrayList<TermTypePair>();
		Iterator<TermTypePairWithDocIndex> it = getLeadTermTypePairs();
		while (it.hasNext()) {
			TermTypePair pair = it.next();
			if ((type == null || type.equals(pair.getType())) && regex.matcher(pair.getTerm()).matches())
				pairs.add(new TermTypePair(pair.getTerm(), pair.getType()));
		}
		return pairs;
	}

	private void ensureOpen() throws StorageException {
		if (!isOpen())
			open();
	}

	private List<Integer> getDocs(String field, String value) throws StorageException {
		ensureOpen();
		List<Integer> docs = new ArrayList<Integer>();
		try {
			DocsEnum docsEnum = MultiFields.getTermDocsEnum(getReader(), MultiFields.getLiveDocs(getReader()), field, new BytesRef(value));
			if (docsEnum != null) {
				int doc;
				while ((doc = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS)
					docs.add(doc);
			}
		} catch (IOException e) {
			throw new StorageException("error while looking for " + field + "=" + value + " : " + e);
		}
		return docs;
	}
}
