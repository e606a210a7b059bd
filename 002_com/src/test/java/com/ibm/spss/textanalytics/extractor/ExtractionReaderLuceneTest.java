/*
 * Reads the fixture store back. The first test checks document counts, per-record occurrence sums
 * and the lead-term mapping. The second test walks the records in order and expects null after the
 * last one.
 */
package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.TermInfo;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractionReaderLuceneTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public final void readsDocumentStatisticsAndOccurrences() throws Exception {
		String repository = ExtractionStoreFixture.write(dir.getRoot());
		ExtractionReaderLucene reader = new ExtractionReaderLucene();
		reader.setStoragePath(repository);
		reader.open();
		NbDocStats stats = reader.getNbDocStats();
		// Record 3 is the empty string, so four records are non-empty. Record 4 has text but no
		// lead term in it.
		Assert.assertEquals(5, stats.getNbDocs());
		Assert.assertEquals(4, stats.getNbNonEmptyDocs());
		Assert.assertEquals(1, stats.getNbNoConceptsExtractedDocs());
		// bank, credit card (twice, once as "Credit cards") and paris
		Assert.assertEquals(4, reader.getSumNbOccForDoc(1));
		Assert.assertEquals(0, reader.getSumNbOccForDoc(4));

		TermInfo creditCard = reader.getLeadTermInfo("credit card");
		Assert.assertEquals("Unknown", creditCard.getType());
		Assert.assertEquals(Arrays.asList("credit cards"), creditCard.getFollowTerms());
		// Three occurrences: credit card and the Credit cards form in record 1, and credit card in
		// record 2. They span only two documents, because record 0 yields gold credit card
		// instead.
		Assert.assertEquals(3, creditCard.getLeadnboccs());
		Assert.assertEquals(2, reader.getLeadTermNbDoc("credit card"));
		Assert.assertNull(reader.getLeadTermInfo("card"));
		Assert.assertEquals(6, reader.getNbLeadTerms());
		reader.close();
	}

	@Test
	public final void readsTheRecordsInOrder() throws Exception {
		RecordReaderLucene records = new RecordReaderLucene(ExtractionStoreFixture.write(dir.getRoot()));
		for (int i = 0; i < ExtractionStoreFixture.DOCS.length; i++) {
			RecordLucene record = records.getNextRecord();
			// Record ids are the record positions as strings.
			Assert.assertEquals(Integer.toString(i), record.getId());
			Assert.assertEquals(ExtractionStoreFixture.DOCS[i], record.getText());
			// no concept in the empty record nor in the last one
			Assert.assertEquals(i >= 3, record.isEmpty());
		}
		Assert.assertNull(records.getNextRecord());
		records.close();
	}
}
