/*
 * Writes term links into the Lucene index named by dirname under the repository. open() creates
 * the index anew with OpenMode.CREATE, dropping earlier links. write adds one document per link
 * with all seven fields stored, and close commits and releases the writer. Calls must run open,
 * then write, then close for the links to be kept.
 */
package com.ibm.spss.textanalytics.catbuilder.lucene;

import com.ibm.spss.textanalytics.LinkType;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;

/**
 * Writes links between terms into an index of the repository, one document per link; open()
 * replaces the links written before.
 */
public class LinkWriterLucene extends StorageManagerLucene {

	/**
	 * StringField values are indexed as single untokenized terms, so exact term queries on terms,
	 * types and link type match them. sim and count are IntFields, indexed numerically.
	 */
	public static final String TERM1 = "term1", TYPE1 = "type1", LINK_TYPE = "linkType", SIM = "sim",
			COUNT = "count", TERM2 = "term2", TYPE2 = "type2";

	private final String dirname;
	private IndexWriter writer = null;

	public LinkWriterLucene(String repository, String dirname) throws StorageException {
		setStoragePath(repository);
		this.dirname = dirname;
	}

	@Override
	public void open() throws StorageException {
		writer = openWriter(getStoragePath(), dirname, OpenMode.CREATE);
	}

	@Override
	public void close() throws StorageException {
		closeWriter(writer, dirname);
		// Setting the writer to null makes a second close a no-op, since closeWriter skips null.
		writer = null;
	}

	public void write(String term1, String type1, LinkType linkType, int sim, int count, String term2, String type2) throws StorageException {
		Document doc = new Document();
		doc.add(new StringField(TERM1, term1, Field.Store.YES));
		doc.add(new StringField(TYPE1, type1, Field.Store.YES));
		doc.add(new StringField(LINK_TYPE, linkType.name(), Field.Store.YES));
		doc.add(new IntField(SIM, sim, Field.Store.YES));
		doc.add(new IntField(COUNT, count, Field.Store.YES));
		doc.add(new StringField(TERM2, term2, Field.Store.YES));
		doc.add(new StringField(TYPE2, type2, Field.Store.YES));
		try {
			writer.addDocument(doc);
		} catch (IOException e) {
			throw new StorageException("error while writing a link to " + dirname + " : " + e);
		}
	}
}
