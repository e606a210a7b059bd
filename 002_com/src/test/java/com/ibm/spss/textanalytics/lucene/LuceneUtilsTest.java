/*
 * Exercises the Lucene query helpers against a small in-memory index by comparing the stored texts
 * that each query finds. searcher builds a fresh index for each test, find runs a query and
 * collects the hits, and set builds the expected sorted set, so results compare without regard to
 * score order.
 */
package com.ibm.spss.textanalytics.lucene;

import com.ibm.spss.textanalytics.Anchor;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;
import org.junit.Test;

public class LuceneUtilsTest {

	/**
	 * The three documents get docids 1, 2 and 3 in array order. The whitespace analyzer keeps each
	 * word as one term, so "apple tart" is indexed as apple and tart.
	 */
	private static IndexSearcher searcher() throws Exception {
		RAMDirectory dir = new RAMDirectory();
		IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(StorageManagerLucene.LUCENE_VERSION,
				new WhitespaceAnalyzer(StorageManagerLucene.LUCENE_VERSION)));
		long id = 1;
		for (String text : new String[] { "apple pie", "apple tart", "cherry pie" }) {
			Document doc = new Document();
			doc.add(new TextField("content", text, Field.Store.YES));
			doc.add(new LongField("docid", id++, Field.Store.NO));
			writer.addDocument(doc);
		}
		writer.close();
		return new IndexSearcher(DirectoryReader.open(dir));
	}

	/**
	 * At most 10 hits are read, which covers all three documents.
	 */
	private static Set<String> find(IndexSearcher searcher, Query q) throws Exception {
		Set<String> found = new TreeSet<String>();
		for (ScoreDoc sd : searcher.search(q, 10).scoreDocs)
			found.add(searcher.doc(sd.doc).get("content"));
		return found;
	}

	private static Set<String> set(String... texts) {
		return new TreeSet<String>(Arrays.asList(texts));
	}

	@Test
	public final void booleanQueryStringsFindTheirDocuments() throws Exception {
		IndexSearcher s = searcher();
		// The expression built from apple and pie with false finds only the document that holds
		// both words.
		Assert.assertEquals(set("apple pie"), find(s, LuceneUtils.convertToBoolQuery("content",
				LuceneUtils.makeStringExpression(Arrays.asList("apple", "pie"), false))));
		Assert.assertEquals(set("apple pie", "apple tart"), find(s, LuceneUtils.convertToBoolQuery("content", "tart <OR> apple")));
		Assert.assertEquals(set("apple tart"), find(s, LuceneUtils.convertToBoolQuery("content", "apple <NOT> pie")));
		// ch* matches cherry and *rt matches tart, so a leading wildcard is accepted.
		Assert.assertEquals(set("apple tart", "cherry pie"), find(s, LuceneUtils.convertToBoolQuery("content", "ch* OR *rt")));
		// An empty query string matches all three documents.
		Assert.assertEquals(3, find(s, LuceneUtils.convertToBoolQuery("content", "")).size());
		Assert.assertEquals(set("apple pie", "cherry pie"), find(s, LuceneUtils.makeAnchoredQuery("ie", Anchor.ENDWITH, "content")));
		// The docid term must use the same encoding as the indexed LongField; 2 is the second
		// text.
		Assert.assertEquals(set("apple tart"), find(s, new TermQuery(new Term("docid", LuceneUtils.longToBytesRef(2)))));
	}

	@Test(expected = StorageException.class)
	public final void aWildcardQueryThatDoesNotParseIsAnError() throws Exception {
		// The unclosed parenthesis makes parsing fail, and the failure surfaces as
		// StorageException.
		LuceneUtils.convertToBoolQuery("content", "ch* (pie");
	}
}
