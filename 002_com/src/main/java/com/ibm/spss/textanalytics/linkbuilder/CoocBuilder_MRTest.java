package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.StorageException;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class CoocBuilder_MRTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void test_mappers() throws IOException, StorageException {
		
		String repository="C:/viewstor/TA_BigData/TMWBServer/BigData/CategoryBuilder/test_data/extractions/musicSurvey_120416";
		
		CoocBuilder_MR coocBuilder = new CoocBuilder_MR(repository);
		long start = System.currentTimeMillis();

		// Times only the variant that prints term infos per document. The counting in map() is not
		// run here.
		coocBuilder.map_withLuceneIterator_anotherTest();
		System.out.println(System.currentTimeMillis()-start+" ms  Lucene iterator");

	}
}
