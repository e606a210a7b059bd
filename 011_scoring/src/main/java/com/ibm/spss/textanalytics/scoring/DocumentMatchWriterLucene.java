package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.category.DescriptorParseException;
import com.ibm.spss.textanalytics.category.DescriptorParser;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;

/**
 * Writes the docMatch index that DocumentMatchReaderLucene reads. The docid of a record is indexed
 * only for real categories and descriptors, so the doc ids of the index are the categorized
 * documents; the pseudo-categories (__ROOT__, __NOCON__, __UNCAT__) only store it. A descriptor
 * record is marked as a rule (descIsRule) when the descriptor is more than a single term.
 */
public class DocumentMatchWriterLucene implements DocumentMatchWriter {

	private static final String DIRNAME = "docMatch";

	/** One term per match, kept with a term vector. */
	private static final FieldType MATCH = new FieldType();
	static {
		MATCH.setIndexed(true);
		MATCH.setTokenized(false);
		MATCH.setStoreTermVectors(true);
		MATCH.freeze();
	}

	private final DescriptorParser parser = new DescriptorParser();
	private final String repository;
	private IndexWriter writer = null;

	public DocumentMatchWriterLucene(String repository) {
		this.repository = repository;
	}

	@Override
	public void open(OpenMode openMode) throws StorageException {
		close();
		writer = StorageManagerLucene.openWriter(repository, DIRNAME, openMode);
	}

	@Override
	public void close() throws StorageException {
		StorageManagerLucene.closeWriter(writer, DIRNAME);
		writer = null;
	}

	@Override
	public void writeCat(String catId, String catPath, String docId, Set<String> termMatches, Set<String> tlMatches) throws StorageException {
		boolean pseudo = catId.startsWith("__") && catId.endsWith("__");
		Document doc = record(docId, !pseudo, termMatches, tlMatches);
		doc.add(new StringField("catId", catId, Field.Store.YES));
		doc.add(new StoredField("catPath", catPath));
		add(doc);
	}

	@Override
	public void writeDesc(String descriptor, String docId, Set<String> termMatches, Set<String> tlMatches) throws StorageException {
		boolean isRule;
		try {
			DescriptorExpr expr = parser.parse(descriptor.trim());
			isRule = expr != null && !expr.isTerm();
		} catch (DescriptorParseException e) {
			isRule = false;
		}
		Document doc = record(docId, true, termMatches, tlMatches);
		doc.add(new StringField("desc", descriptor, Field.Store.YES));
		doc.add(new StoredField("descIsRule", Boolean.toString(isRule)));
		add(doc);
	}

	private static Document record(String docId, boolean indexDocId, Set<String> termMatches, Set<String> tlMatches) {
		Document doc = new Document();
		doc.add(indexDocId ? new StringField("docid", docId, Field.Store.YES) : new StoredField("docid", docId));
		for (String match : termMatches)
			doc.add(new Field("matchTerms", match, MATCH));
		for (String match : tlMatches)
			doc.add(new Field("matchTLs", match, MATCH));
		return doc;
	}

	private void add(Document doc) throws StorageException {
		try {
			writer.addDocument(doc);
		} catch (IOException e) {
			throw new StorageException("error while writing to " + DIRNAME + " : " + e);
		}
	}
}
