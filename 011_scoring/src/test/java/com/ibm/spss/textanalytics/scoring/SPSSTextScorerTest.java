/*
 * Tests the scoring path end to end on the fixture repository: the model is exported once as
 * SPSSML, read back by TaxonomyManager, scored by SPSSTextScorer, and formatted by
 * ModelerScoreResult. exportModel runs before any test and fills the shared repository and spssml
 * fields, so every test depends on it. The tests check descriptor order and category names, which
 * descriptors and categories a text matches, and the record layout of the interactive, fields and
 * default modes.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.avatar.algebra.datamodel.AbstractTupleSchema;
import com.ibm.avatar.algebra.datamodel.ScalarList;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;
import com.ibm.spss.textanalytics.catbuilder.scoring.ScorerSPSSMLBuilder;
import com.ibm.spss.textanalytics.scoring.spsstoaqlconverter.MatchingTarget;
import com.ibm.spss.textanalytics.scoring.spsstoaqlconverter.TaxonomyManager;
import com.ibm.spss.textanalytics.spsstoaqlconverter.UserTermsManager;
import com.qualara.rosetta.spssml.SPSSMLUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SPSSTextScorerTest {

	/**
	 * The class rule gives one temporary folder shared by all tests of the class.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static String repository;
	private static String spssml;

	@BeforeClass
	public static void exportModel() throws Exception {
		repository = ScoringRepositoryFixture.write(new File(dir.getRoot(), "taData/s1"));
		// The range 1 to Integer.MAX_VALUE exports every top category into the shared model.
		spssml = export(1, Integer.MAX_VALUE);
	}

	/**
	 * first and last pick a range of top categories to export. As the last assertion of
	 * exportedTreeReadsBack shows, 2 to 2 yields Meals alone.
	 */
	private static String export(int first, int last) throws Exception {
		return new ScorerSPSSMLBuilder().exportCategoriesToSPSSML(repository, new CategoryBuilderAPI.ExportCategoriesConfig(),
				ScoringRepositoryFixture.LINGUISTIC_RESOURCES, first, last);
	}

	private static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> names(List<MatchingTarget> targets) {
		List<String> names = new ArrayList<String>();
		for (MatchingTarget target : targets)
			names.add(target.getName());
		return names;
	}

	@Test
	public final void exportedTreeReadsBack() throws Exception {
		SPSSScoringParameter param = new SPSSScoringParameter();
		TaxonomyManager taxonomy = new TaxonomyManager(stream(spssml), param);
		// Descriptors come back each once, walking the tree depth first: the Vegetables tree, then
		// Meals.
		Assert.assertEquals(Arrays.asList("vegetable", "veggie", "root vegetables", "carrot", "cabbage", "salad",
				"salad vegetables", "tomato", "lettuce", "[soup + salad]", "lettuce & !cabbage", "<Dish>"),
				new ArrayList<String>(taxonomy.getDescriptors()));
		// With default parameters, carrot maps only to its innermost category, named by its full
		// path.
		Assert.assertEquals(Arrays.asList("Vegetables/Root vegetables/Carrot"), names(taxonomy.getCategoriesFromDescriptor("carrot")));
		param.setExcludedSubcategoriesDescriptors("Include");
		param.setCategoryPath("Abbreviated");
		// Include together with Abbreviated lists carrot under its own category and every
		// ancestor, innermost first, by short names.
		Assert.assertEquals(Arrays.asList("Carrot", "Root vegetables", "Vegetables"),
				names(new TaxonomyManager(stream(spssml), param).getCategoriesFromDescriptor("carrot")));
		// the linguistic resources come along, and a range of top categories is exported alone
		Assert.assertEquals("Dish", new UserTermsManager().getUserTermsFromSPSSML(SPSSMLUtils.loadSPSSML(stream(spssml)), "en").get(0).getTypeName());
		// Only Meals is exported, so just its three descriptors remain.
		Assert.assertEquals(Arrays.asList("[soup + salad]", "lettuce & !cabbage", "<Dish>"),
				new ArrayList<String>(new TaxonomyManager(stream(export(2, 2)), param).getDescriptors()));
	}

	/**
	 * Flattens the records into strings: a category record becomes its target, and a descriptor
	 * record becomes target=concepts followed by TLs. This way the order and kind of each record
	 * show in one list.
	 */
	private static List<String> records(ScoreResult result) {
		List<String> records = new ArrayList<String>();
		for (Iterator<ScoreRecord> it = result.getScoreRecords(); it.hasNext();) {
			ScoreRecord r = it.next();
			records.add(r.isCategory() ? r.getTarget() : r.getTarget() + "=" + r.getConceptMatches() + r.getTlaMatches());
		}
		return records;
	}

	@Test
	public final void scoresTwoTexts() throws Exception {
		SPSSScoringParameter param = new SPSSScoringParameter();
		// In interactive mode, as the expected lists show, each matched descriptor's record is
		// followed by the records of its categories.
		param.setInteractiveScoring(true);
		SPSSTextScorer scorer = new SPSSTextScorer();
		scorer.setRootDir(new File(dir.getRoot(), "tmp/scoring").getPath());
		scorer.setScoringParameter(param);
		scorer.setInputStream(stream(spssml));
		// init must follow the three setters, since it reads the stream and writes under the root
		// dir.
		scorer.init();

		// In the first text, carrot, salad and tomato match as terms. [soup + salad] holds because
		// soup comes before salad in one sentence, and it adds the TL [soup+salad]. <Dish> matches
		// the user term carrot soup. Meals appears once, after the first of its descriptors to
		// match. lettuce & !cabbage fails because there is no lettuce.
		Assert.assertEquals(Arrays.asList("carrot=[carrot][]", "Vegetables/Root vegetables/Carrot",
				"salad=[salad][]", "Vegetables/Salad", "tomato=[tomato][]", "Vegetables/Salad/Tomato",
				"[soup + salad]=[soup, salad][[soup+salad]]", "Meals", "<Dish>=[carrot soup][]"),
				records(scorer.scoreSystemTOneDocument("1", "Carrot soup with a tomato salad.", "en")));
		// cabbage in the text keeps "lettuce & !cabbage" out; salad before soup is no [soup + salad]
		Assert.assertEquals(Arrays.asList("cabbage=[cabbage][]", "Vegetables/Cabbage", "salad=[salad][]", "Vegetables/Salad",
				"lettuce=[lettuce][]", "Vegetables/Salad/Lettuce"),
				records(scorer.scoreSystemTOneDocument("2", "Fresh lettuce, no cabbage. Salad, then soup.", "en")));
	}

	@Test
	public final void scoresSelectedCategoriesAsFields() throws Exception {
		// Three categories are selected, and only they become fields.
		SPSSScoringParameter param = threeSelectedAsFields();
		SPSSTextScorer scorer = new SPSSTextScorer();
		scorer.setRootDir(new File(dir.getRoot(), "tmp/scoring").getPath());
		scorer.setScoringParameter(param);
		scorer.setInputStream(stream(spssml));
		scorer.init();
		// the salad and tomato categories match too but are not selected: one field per selected category
		ScoreResult result = scorer.scoreSystemTOneDocument("1", "Carrot soup with a tomato salad.", "en");
		// The fields come in the order Meals, Cabbage, Carrot, as the data model in
		// formatsScoreResultsInThreeModes shows. Meals and Carrot match and Cabbage does not,
		// which gives 1, 0, 1.
		Assert.assertEquals(Arrays.asList("1", "0", "1"), new ModelerScoreResult(param, result).getModelerScoreRecords().next().getFields());
	}

	/** Fields mode (1/0) with three of the model's categories selected. */
	private static SPSSScoringParameter threeSelectedAsFields() {
		SPSSScoringParameter param = new SPSSScoringParameter();
		param.setScoringMode("Fields");
		param.setTrueValue("1");
		param.setFalseValue("0");
		// Keys are category names as TaxonomyManager shows them (full paths under the default
		// settings). Values become the field names.
		param.getSelectedCategoriesCodes().put("Vegetables/Root vegetables/Carrot", "Carrot");
		param.getSelectedCategoriesCodes().put("Vegetables/Cabbage", "Cabbage");
		param.getSelectedCategoriesCodes().put("Meals", "Meals");
		return param;
	}

	private static ModelerScoreResult format(SPSSScoringParameter param) throws Exception {
		// A hand-made result in the scorer's tuple layout but without typeName, so formatting is
		// tested apart from scoring.
		AbstractTupleSchema schema = new AbstractTupleSchema("Id", "Name", "occ", "match");
		TupleList tuples = new TupleList(schema);
		// An occurrence count of 2 shows NbOcc being carried through to both the descriptor row
		// and its category row.
		tuples.add(new Tuple(new Text("carrot"), new Text("carrot"), 2, matches("carrot")));
		// The TL string [soup+salad] sits among the concept matches; the interactive rows show it
		// split off into the TLs field.
		tuples.add(new Tuple(new Text("[soup + salad]"), new Text("[soup + salad]"), 1, matches("soup", "salad", "[soup+salad]")));
		// The taxonomy is built with the same param, so category names and selection follow the
		// mode under test.
		ScoreResult result = new ScoreResult(Collections.singletonMap(SPSSTextScorer.MATCHING_TARGETS, Arrays.asList(tuples)),
				new TaxonomyManager(stream(spssml), param));
		return new ModelerScoreResult(param, result);
	}

	private static ScalarList<Text> matches(String... forms) {
		ScalarList<Text> list = new ScalarList<Text>();
		for (String form : forms)
			list.add(new Text(form));
		return list;
	}

	/**
	 * Compares the field names of the static data model, then each record of the formatted
	 * hand-made result as its list of field values.
	 */
	private static void assertFormat(SPSSScoringParameter param, List<String> fieldNames, List<?>... records) throws Exception {
		List<String> names = new ArrayList<String>();
		for (ModelerScoreField field : ModelerScoreResult.getDataModel(param))
			names.add(field.getName());
		Assert.assertEquals(fieldNames, names);
		List<List<String>> actual = new ArrayList<List<String>>();
		for (Iterator<ModelerScoreRecord> it = format(param).getModelerScoreRecords(); it.hasNext();)
			actual.add(it.next().getFields());
		Assert.assertEquals(Arrays.asList(records), actual);
	}

	@Test
	public final void formatsScoreResultsInThreeModes() throws Exception {
		// Carrot's id is read from the fixture tree: the first subcategory (Root vegetables) of
		// the first subcategory of Vegetables.
		String carrotId = ScoringRepositoryFixture.VEGETABLES.getSubcats().get(0).getSubcats().get(0).getId();
		SPSSScoringParameter interactive = new SPSSScoringParameter();
		interactive.setInteractiveScoring(true);
		// T marks a category row and F a descriptor row. Concepts are comma-joined, and each
		// category row repeats its descriptor's count and matches.
		assertFormat(interactive, Arrays.asList("Category", "Target", "Id", "NbOcc", "Concepts", "TLs"),
				Arrays.asList("F", "carrot", "carrot", "2", "carrot", ""),
				Arrays.asList("T", "Vegetables/Root vegetables/Carrot", carrotId, "2", "carrot", ""),
				Arrays.asList("F", "[soup + salad]", "[soup + salad]", "1", "soup,salad", "[soup+salad]"),
				Arrays.asList("T", "Meals", ScoringRepositoryFixture.MEALS.getId(), "1", "soup,salad", "[soup+salad]"));

		SPSSScoringParameter fields = threeSelectedAsFields();
		// Only Carrot and Meals have matching tuples, so Cabbage gets the false value in the
		// single record.
		assertFormat(fields, Arrays.asList("Meals", "Cabbage", "Carrot"), Arrays.asList("1", "0", "1"));
		// With these settings, the first field, Meals, is typed INT.
		Assert.assertEquals(ModelerScoreField.Storage.INT, ModelerScoreResult.getDataModel(fields).get(0).getStorage());

		// Default mode gives one Category field, with one record per matched category.
		assertFormat(new SPSSScoringParameter(), Arrays.asList("Category"),
				Arrays.asList("Vegetables/Root vegetables/Carrot"), Arrays.asList("Meals"));
	}
}
