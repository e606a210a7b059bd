/*
 * Builds a small test repository on disk. ExtractionStoreFixture writes the five documents and
 * their lead terms, then a Lucene index written with a keyword analyzer receives one document per
 * category. writeCategory walks each tree depth first, storing each category's id, its parent's id
 * (empty at the top), its name and its descriptors. The category constants double as expected
 * values: tests read ids and subcategory order from VEGETABLES and MEALS.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;
import com.ibm.spss.textanalytics.catbuilder.lucene.CategoryReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionStoreFixture;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;

/**
 * Writes a repository to score: an extraction store of five vegetable records and a category
 * store holding the "Vegetables" tree of InteractiveScoringAPI_Lucene.main and a "Meals" category
 * of rules. main(repository) writes it for the README's scoring command.
 */
public class ScoringRepositoryFixture {

	/**
	 * The third document is empty and the fifth contains none of the lead terms.
	 */
	public static final String[] DOCS = {
			"Carrot soup with a tomato salad.",
			"The salad had lettuce and a tomato. No cabbage today.",
			"",
			"Every vegetable is good for you, especially the carrot.",
			"Nothing to report." };

	public static final String[][] LEAD_TERMS = {
			{ "cabbage", "Unknown" }, { "carrot", "Unknown" }, { "lettuce", "Unknown" }, { "salad", "Unknown" },
			{ "soup", "Unknown" }, { "tomato", "Unknown" }, { "vegetable", "Unknown" } };

	/** Linguistic resources: the user term "carrot soup" of type Dish. */
	public static final String LINGUISTIC_RESOURCES = "<spssml lang=\"en\"><textService name=\"Extractor\">"
			+ "<types><type id=\"d\" name=\"Dish\"/></types>"
			+ "<lexGroup role=\"TYPE_TERMS\" type=\"d\"><tm id=\"1\" f=\"carrot soup\"/></lexGroup></textService></spssml>";

	/**
	 * Subcategory order matters, because tests reach Carrot as the first subcategory of the first
	 * subcategory.
	 */
	public static final CategoryInfo VEGETABLES = new CategoryInfo("Vegetables", Arrays.asList("vegetable", "veggie"),
			new CategoryInfo("Root vegetables", Arrays.asList("root vegetables"),
					new CategoryInfo("Carrot", Arrays.asList("carrot"))),
			new CategoryInfo("Cabbage", Arrays.asList("cabbage")),
			new CategoryInfo("Salad", Arrays.asList("salad", "salad vegetables"),
					new CategoryInfo("Tomato", Arrays.asList("tomato")),
					new CategoryInfo("Lettuce", Arrays.asList("lettuce"))));

	/**
	 * Rules beyond plain terms: an ordered TL, an AND with a NOT, and a type.
	 */
	public static final CategoryInfo MEALS = new CategoryInfo("Meals",
			Arrays.asList("[soup + salad]", "lettuce & !cabbage", "<Dish>"));

	/** Writes the repository and returns its path. */
	public static String write(File repository) throws IOException {
		ExtractionStoreFixture.write(repository, DOCS, LEAD_TERMS);
		// OpenMode.CREATE replaces any index already in the directory, and the writer is closed
		// when the block ends.
		try (IndexWriter writer = new IndexWriter(FSDirectory.open(new File(repository, CategoryReaderLucene.DIRNAME)),
				new IndexWriterConfig(StorageManagerLucene.LUCENE_VERSION, new KeywordAnalyzer()).setOpenMode(OpenMode.CREATE))) {
			// Vegetables is written before Meals, which sets the model order the tests expect.
			writeCategory(writer, VEGETABLES, "");
			writeCategory(writer, MEALS, "");
		}
		return repository.getPath();
	}

	private static void writeCategory(IndexWriter writer, CategoryInfo category, String parentId) throws IOException {
		Document doc = new Document();
		doc.add(new StringField(CategoryReaderLucene.ID_FIELD, category.getId(), Field.Store.YES));
		// Top categories are written with an empty parent id.
		doc.add(new StringField(CategoryReaderLucene.PARENT_ID_FIELD, parentId, Field.Store.YES));
		doc.add(new StoredField(CategoryReaderLucene.NAME_FIELD, category.getName()));
		// Each descriptor is its own stored value, kept in list order.
		for (String descriptor : category.getDescriptors())
			doc.add(new StoredField(CategoryReaderLucene.DESCRIPTOR_FIELD, descriptor));
		writer.addDocument(doc);
		// Children are written right after their parent, each carrying the parent's id.
		for (CategoryInfo subcat : category.getSubcats())
			writeCategory(writer, subcat, category.getId());
	}

	/**
	 * The repository path is taken from the first argument.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("wrote " + write(new File(args[0])));
	}
}
