package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.TextUnit;

import org.junit.Before;
import org.junit.Test;

public class CoocBuilder_TermByTermTest 
{
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void test_buildCoocLinks() 
	{
		String repository ="C:/viewstor/TA_BigData/TMWBServer/BigData/CategoryBuilder/test_data/extractions/foodForStudents_EnglishOpinion";
		
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.DOCUMENT);
		// Both tests use document-level co-occurrence, a minimum support of 2 and a minimum link
		// value of 10.
		params.setiMinCoocSupport(2);
		params.setiMinLinkValue(10);
		CoocBuilder_TermByTerm coocBuilder = new CoocBuilder_TermByTerm(repository, params);

		// Neither test asserts any result. A test passes as long as no exception is thrown.
		coocBuilder.buildCoocLinks();
	}
	
	@Test
	public final void test_buildCoocLinks_V2() 
	{
		String repository ="C:/viewstor/TA_BigData/TMWBServer/BigData/CategoryBuilder/test_data/extractions/foodForStudents_EnglishOpinion";
		
		CoocBuilderParams params = new CoocBuilderParams();
		params.seteCoocTextUnit(TextUnit.DOCUMENT);
		params.setiMinCoocSupport(2);
		params.setiMinLinkValue(10);
		CoocBuilder_TermByTerm coocBuilder = new CoocBuilder_TermByTerm(repository, params);

		// Runs the V3 term-by-term calculation with the same repository and parameters.
		coocBuilder.calculateCoocs_TermByTerm_V3();
	}
}
