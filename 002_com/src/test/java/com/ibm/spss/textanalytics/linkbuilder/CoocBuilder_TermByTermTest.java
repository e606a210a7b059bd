package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.TextUnit;
import com.ibm.spss.textanalytics.catbuilder.lucene.LinkWriterLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionStoreFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoocBuilder_TermByTermTest 
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private String repository;

	@Before
	public void setUp() throws Exception {
		repository = ExtractionStoreFixture.write(dir.getRoot());
	}

	/** the links written, as "term1 type1 linkType sim count term2 type2" */
	private List<String> readLinks() throws Exception {
		List<String> links = new ArrayList<String>();
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(new File(repository, "cooclink_termbyterm")))) {
			for (int i = 0; i < reader.maxDoc(); i++) {
				Document d = reader.document(i);
				links.add(d.get(LinkWriterLucene.TERM1) + " " + d.get(LinkWriterLucene.TYPE1) + " " + d.get(LinkWriterLucene.LINK_TYPE) + " "
						+ d.get(LinkWriterLucene.SIM) + " " + d.get(LinkWriterLucene.COUNT) + " " + d.get(LinkWriterLucene.TERM2) + " " + d.get(LinkWriterLucene.TYPE2));
			}
		}
		return links;
	}

	@Test
	public final void test_buildCoocLinks() throws Exception
	{
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.DOCUMENT);
		params.setiMinCoocSupport(2);
		params.setiMinLinkValue(10);
		CoocBuilder_TermByTerm coocBuilder = new CoocBuilder_TermByTerm(repository, params);

		coocBuilder.buildCoocLinks();
		// "bank" is in 3 records, "credit card" in 2, both together in 2: 2*2/(3*2) = 0.667;
		// no other pair of untyped terms shares 2 records
		Assert.assertEquals(Arrays.asList("bank Unknown HAS_COOC 667 2 credit card Unknown"), readLinks());
	}

	@Test
	public final void test_buildCoocLinks_sentences() throws Exception
	{
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.SENTENCE);
		params.setiMinCoocSupport(1);
		params.setiMinLinkValue(10);
		new CoocBuilder_TermByTerm(repository, params).buildCoocLinks();
		// "credit card" is in 3 sentences (two of one record) and shares one with "bank"; the
		// typed terms (Location) take part in no link
		Assert.assertEquals(Arrays.asList("bank Unknown HAS_COOC 333 1 bank card Unknown",
				"bank Unknown HAS_COOC 111 1 credit card Unknown"), readLinks());
	}

	@Test
	public final void test_buildCoocLinks_nextSentence() throws Exception
	{
		repository = ExtractionStoreFixture.write(dir.newFolder(), new String[] { "The pool was closed. Staff apologised.",
				"Staff cleaned the pool." }, new String[][] { { "pool", "Unknown" }, { "staff", "Unknown" } });
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.SENTENCE);
		params.setiMinCoocSupport(1);
		params.setiMinLinkValue(10);
		new CoocBuilder_TermByTerm(repository, params).buildCoocLinks();
		// a term that starts the next sentence is not in the same one: only the second record's sentence counts
		Assert.assertEquals(Arrays.asList("pool Unknown HAS_COOC 250 1 staff Unknown"), readLinks());
	}

	@Test
	public final void test_buildCoocLinks_V2() 
	{
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.DOCUMENT);
		params.setiMinCoocSupport(2);
		params.setiMinLinkValue(10);
		CoocBuilder_TermByTerm coocBuilder = new CoocBuilder_TermByTerm(repository, params);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			coocBuilder.calculateCoocs_TermByTerm_V3();
		} finally {
			System.setOut(out);
		}
		// 4 of the 6 lead terms are in 2 records or more; all 6 give 15 pairs
		Assert.assertEquals("NB terms;4 Pairs:15", printed.toString().trim());
	}
}
