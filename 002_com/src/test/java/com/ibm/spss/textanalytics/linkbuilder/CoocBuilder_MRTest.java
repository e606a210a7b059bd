/*
 * Checks the records returned by CoocBuilder_MR.map on a fixture repository, which is rewritten
 * into a fresh temporary folder before each test. One test shrinks the static cache size to force
 * evictions, so the @After method puts it back for every later builder.
 */
package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.extractor.ExtractionStoreFixture;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoocBuilder_MRTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private String repository;

	@Before
	public void setUp() throws Exception {
		repository = ExtractionStoreFixture.write(dir.getRoot());
	}

	@After
	public void restoreCacheSize() {
		CoocBuilder_MR.MAX_CACHE_SIZE = 10000;
	}

	@Test
	public final void test_mappers() throws IOException, StorageException {
		List<String> records = new CoocBuilder_MR(repository).map();
		// 3 + 3 pairs in the first two records, 6 more in the third (of its 10)
		Assert.assertEquals(12, records.size());
		// in 2 records together, in 3 and 2 records each: 4/6 as a percentage
		Assert.assertTrue(records.contains("2\tbank_credit card\t3\t2\tSIM=67"));
	}

	@Test
	public final void evictedPairsGiveRecordsWithPartialCounts() throws IOException, StorageException {
		// With room for only 2 pairs, evicted pairs are written early and can be counted again
		// later, so their counts add up across records.
		CoocBuilder_MR.MAX_CACHE_SIZE = 2;
		int nbCoocs = 0, nbBankCreditCard = 0;
		for (String record : new CoocBuilder_MR(repository).map()) {
			String[] fields = record.split("\t");
			nbCoocs += Integer.parseInt(fields[0]);
			if (fields[1].equals("bank_credit card"))
				nbBankCreditCard += Integer.parseInt(fields[0]);
		}
		// every pair of every record counted once: 3 + 3 + 10
		Assert.assertEquals(16, nbCoocs);
		// Whether or not this pair was evicted, its counts sum to the 2 records it shares.
		Assert.assertEquals(2, nbBankCreditCard);
	}
}
