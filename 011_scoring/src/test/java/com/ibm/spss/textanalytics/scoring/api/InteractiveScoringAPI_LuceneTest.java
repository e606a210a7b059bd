/*
 * Writes a category repository with ScoringRepositoryFixture, scores it once for the whole class
 * through InteractiveScoringAPI_Lucene, and checks the results against fixed expected values:
 * document counts, per-category match counts, co-occurrence table paging, relevance ranks, and the
 * saving of externally scored documents. The @BeforeClass step fills the shared repository path
 * and the scored result that most tests read. savesExternallyScoredDocuments writes its own second
 * repository, so the index entries it deletes there leave the shared one untouched.
 */
package com.ibm.spss.textanalytics.scoring.api;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;
import com.ibm.spss.textanalytics.scoring.CatDocRelevanceReaderLucene;
import com.ibm.spss.textanalytics.scoring.CategoryWebTableRow;
import com.ibm.spss.textanalytics.scoring.DocMatchRecordInfo;
import com.ibm.spss.textanalytics.scoring.DocumentMatchReaderLucene;
import com.ibm.spss.textanalytics.scoring.ScoreDoc;
import com.ibm.spss.textanalytics.scoring.ScoreRecord;
import com.ibm.spss.textanalytics.scoring.ScoringRepositoryFixture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InteractiveScoringAPI_LuceneTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static final CategoryInfo VEGETABLES = ScoringRepositoryFixture.VEGETABLES;
	/**
	 * These index paths depend on the fixture's tree order. The flattened tree below shows
	 * Vegetables with the children Root vegetables (0), Cabbage (1) and Salad (2). Carrot is the
	 * first child of Root vegetables, and Tomato is the first child of Salad.
	 */
	private static final CategoryInfo CARROT = VEGETABLES.getSubcats().get(0).getSubcats().get(0);
	private static final CategoryInfo SALAD = VEGETABLES.getSubcats().get(2);
	private static final CategoryInfo TOMATO = SALAD.getSubcats().get(0);

	private static String repository;
	private static ScoreCategoriesResult scored;

	@BeforeClass
	public static void score() throws Exception {
		repository = ScoringRepositoryFixture.write(new File(dir.getRoot(), "taData/s1"));
		ScoreConfig config = new ScoreConfig();
		config.setCalculateRelevance(true);
		// Relevance must be calculated here, because relevanceRanksReadBack reads back the ranks
		// this scoring run stores.
		scored = new InteractiveScoringAPI_Lucene().scoreCategories(repository, config, ScoringRepositoryFixture.LINGUISTIC_RESOURCES);
	}

	/**
	 * Joins four counts as "documents empty withoutConcepts uncategorized", so one assertEquals
	 * checks them all.
	 */
	private static String counts(ScoreCategoriesResult r) {
		return r.nbDocuments + " " + r.nbEmptyDocuments + " " + r.nbDocumentsWithoutExtractedConcepts + " " + r.nbDocumentsUncategorized;
	}

	@Test
	public final void scoresTheRepositoryAndCountsItsDocuments() throws Exception {
		// Four documents: none empty, one without extracted concepts, one uncategorized.
		Assert.assertEquals("4 0 1 1", counts(scored));
		ScoreConfig statisticsOnly = new ScoreConfig();
		statisticsOnly.setDocumentStatisticsOnly(true);
		// With statistics only and an empty resources argument, the same repository reports one
		// empty document instead of none.
		Assert.assertEquals("4 1 1 1", counts(new InteractiveScoringAPI_Lucene().scoreCategories(repository, statisticsOnly, "")));
	}

	/**
	 * Walks depth-first with each parent before its children, so the list order mirrors the tree
	 * order.
	 */
	private static void flatten(CatScoreInfoTree tree, List<String> into) {
		into.add(tree.catName + " " + tree.nbMatches + " " + tree.nbMatchesR);
		for (CatScoreInfoTree subcat : tree.getSubcats())
			flatten(subcat, into);
	}

	@Test
	public final void countsCategoriesFromIdsAndFromTrees() throws Exception {
		List<String> fromIds = new ArrayList<String>();
		for (CatScoreInfoTree tree : new InteractiveScoringAPI_Lucene().getCategoryScoresFromIds(repository,
				Arrays.asList("__ROOT__", "__UNCAT__", "__NOCON__", ScoringRepositoryFixture.MEALS.getId(), VEGETABLES.getId())))
			fromIds.add(tree.catId + " " + tree.nbMatches + " " + tree.nbMatchesR);
		Assert.assertEquals(Arrays.asList("__ROOT__ 4 4", "__UNCAT__ 1 1", "__NOCON__ 1 1",
				ScoringRepositoryFixture.MEALS.getId() + " 1 1", VEGETABLES.getId() + " 1 3"), fromIds);

		List<String> fromTree = new ArrayList<String>();
		flatten(new InteractiveScoringAPI_Lucene().getCategoryScoresFromTrees(repository, Arrays.asList(VEGETABLES)).get(0), fromTree);
		Assert.assertEquals(Arrays.asList("Vegetables 1 3", "Root vegetables 0 2", "Carrot 2 2", "Cabbage 1 1", "Salad 2 2",
				"Tomato 2 2", "Lettuce 1 1"), fromTree);
	}

	@Test
	public final void coOccurrenceTablePageOneBySharedDocuments() throws Exception {
		CategoryWebTableSortConfig bySharedDocs = new CategoryWebTableSortConfig(
				CategoryWebTableSortConfig.SortFieldParamValue.nbSharedDocs, CategoryWebTableSortConfig.SortOrderParamValue.descending);
		PagedResult<CategoryWebTableRow> page = new InteractiveScoringAPI_Lucene().getCategoryWebInfoForCategories(repository,
				bySharedDocs, Arrays.asList(SALAD.getId(), CARROT.getId()), 1, 5);
		// Twelve rows at five per page give ceil(12 / 5) = 3 pages, and page 1 is full with 5
		// rows.
		Assert.assertEquals(12, page.getTotalElem());
		Assert.assertEquals(3, page.getLastPage());
		Assert.assertEquals(5, page.getList().size());
		// Sorting is descending by shared documents, so the first row is the pair sharing the most
		// documents: Salad and Tomato, with 2.
		CategoryWebTableRow top = page.getList().get(0);
		Assert.assertEquals("Salad Tomato 2 2 2", top.getCatPath1() + " " + top.getCatPath2() + " " + top.getNbDocsCat1() + " "
				+ top.getNbDocsCat2() + " " + top.getNbSharedDocs());
		Assert.assertEquals(11, new InteractiveScoringAPI_Lucene().getCategoryWebInfoForDescriptors(repository, bySharedDocs,
				TOMATO.getId(), Arrays.asList("tomato"), 1, 5).getTotalElem());
	}

	@Test
	public final void relevanceRanksReadBack() throws Exception {
		CatDocRelevanceReaderLucene reader = new CatDocRelevanceReaderLucene(repository);
		// The reader must be opened before getRelevance is called. Ranks come back as strings:
		// tied ranks carry a trailing "=", and a document the category does not match gives null.
		reader.open();
		// doc 3 has fewer extracted terms than doc 0, so its carrot counts more; tomato ties
		Assert.assertEquals(Arrays.asList("1", "2", "1=", "1=", null), Arrays.asList(reader.getRelevance(CARROT.getId(), "3"),
				reader.getRelevance(CARROT.getId(), "0"), reader.getRelevance(TOMATO.getId(), "0"),
				reader.getRelevance(TOMATO.getId(), "1"), reader.getRelevance(TOMATO.getId(), "3")));
		reader.close();
	}

	/**
	 * With a null category the record carries only the descriptor. Otherwise it also carries the
	 * category's id, and the category name as its target.
	 */
	private static ScoreRecord record(String descriptor, CategoryInfo category) {
		ScoreRecord record = new ScoreRecord();
		record.init(descriptor, descriptor, 1, "", new ArrayList<String>(Arrays.asList(descriptor)), new ArrayList<String>());
		if (category != null) {
			record.setId(category.getId());
			record.setTarget(category.getName());
		}
		return record;
	}

	@Test
	public final void savesExternallyScoredDocuments() throws Exception {
		String other = ScoringRepositoryFixture.write(new File(dir.getRoot(), "taData/s2"));
		ScoreCategoriesResult result = new ScoreCategoriesResult();
		new InteractiveScoringAPI_Lucene(other).saveScoreDoc(Arrays.asList(
				new ScoreDoc(10, Arrays.asList(record("carrot", null), record("carrot", CARROT))),
				new ScoreDoc(11, Collections.<ScoreRecord>emptyList()),
				new ScoreDoc(12, Arrays.asList(record("tomato", null), record("tomato", TOMATO)))).iterator(), result);
		// Three documents were saved, and doc 11, which has no records, is the one counted
		// uncategorized.
		Assert.assertEquals("3 0 0 1", counts(result));

		// with the records of doc 10 deleted, those after them are still read
		try (IndexWriter writer = new IndexWriter(FSDirectory.open(new File(other, "docMatch")),
				new IndexWriterConfig(StorageManagerLucene.LUCENE_VERSION, new KeywordAnalyzer()))) {
			// Both records of doc 10 share this docid term, so both are removed. Closing the
			// writer at the end of try-with-resources commits the deletion before the reader opens
			// the index.
			writer.deleteDocuments(new Term("docid", "10"));
		}
		DocumentMatchReaderLucene reader = new DocumentMatchReaderLucene(other);
		reader.open();
		List<String> records = new ArrayList<String>();
		for (DocMatchRecordInfo r : reader.getDocMatchRecordInfos())
			records.add(r.getDocId() + " " + (r.getCatId() == null ? r.getDesc() : r.getCatId()));
		reader.close();
		// Doc 11 left no records in the index, so only doc 12's two records remain, in the order
		// they were saved.
		Assert.assertEquals(Arrays.asList("12 tomato", "12 " + TOMATO.getId()), records);
	}
}
