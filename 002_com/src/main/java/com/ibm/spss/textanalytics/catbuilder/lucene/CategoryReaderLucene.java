/*
 * Reads category trees from the "category" Lucene index of a repository, and open() must be called
 * before any lookup. getCategoryTree finds a category's document by id, then builds each
 * subcategory by recursion on the documents whose parent id equals it. find runs every term query
 * and returns the matches in index order, which sets the order of subcategories. Built nodes can
 * be cached and then shared between calls.
 */
package com.ibm.spss.textanalytics.catbuilder.lucene;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;
import com.ibm.spss.textanalytics.catbuilder.CategoryReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Reads the category store of a repository: the index "category", one document per category
 * with its id, the id of its parent ("" for a top category), its name and its descriptors.
 */
public class CategoryReaderLucene extends StorageManagerLucene implements CategoryReader {

	public static final String DIRNAME = "category";
	public static final String ID_FIELD = "id";
	public static final String PARENT_ID_FIELD = "parentId";
	public static final String NAME_FIELD = "name";
	public static final String DESCRIPTOR_FIELD = "desc";

	/** Keeps the trees read, by id and what config shows, until clearCategoryTreeCache. */
	public boolean USE_CATEGORY_TREE_CACHE = true;
	/**
	 * Keyed by id plus showSubcats and showDescriptors only, since the other config flags do not
	 * change what is built. A cached tree is returned as the same instance, so changes a caller
	 * makes to it show in later results.
	 */
	private final Map<String, CategoryInfo> categoryTreeCache = new HashMap<String, CategoryInfo>();

	private Directory directory = null;
	private IndexReader reader = null;
	private IndexSearcher searcher = null;

	public CategoryReaderLucene(String repository) throws StorageException {
		setStoragePath(repository);
	}

	@Override
	public void open() throws StorageException {
		File dirPath = new File(getStoragePath() + File.separatorChar + DIRNAME);
		try {
			// Closing first releases any reader and directory from an earlier open, so open() can
			// be called again to reopen.
			close();
			directory = FSDirectory.open(dirPath);
			reader = DirectoryReader.open(directory);
			searcher = new IndexSearcher(reader);
		} catch (IOException e) {
			throw new StorageException("error while opening " + dirPath + " : " + e);
		}
	}

	@Override
	public void close() throws StorageException {
		try {
			// The nested finally closes the directory even when closing the reader fails. The
			// outer finally clears every field, so the reader counts as closed even after an
			// error.
			try {
				if (reader != null)
					reader.close();
			} finally {
				if (directory != null)
					directory.close();
			}
		} catch (IOException e) {
			throw new StorageException("error while closing " + DIRNAME + " : " + e);
		} finally {
			reader = null;
			searcher = null;
			directory = null;
		}
	}

	public void clearCategoryTreeCache() {
		categoryTreeCache.clear();
	}

	@Override
	public CategoryInfo getCategoryTree(String catId, CategoryConfig config) throws StorageException {
		// The key looks like "c1|true|false".
		String cacheKey = catId + "|" + config.showSubcats + "|" + config.showDescriptors;
		CategoryInfo tree = USE_CATEGORY_TREE_CACHE ? categoryTreeCache.get(cacheKey) : null;
		if (tree != null)
			return tree;
		List<Document> docs = find(ID_FIELD, catId);
		if (docs.isEmpty())
			return null;
		// If several documents share the id, the one with the lowest document number is used.
		Document d = docs.get(0);
		List<String> descriptors = config.showDescriptors ? Arrays.asList(d.getValues(DESCRIPTOR_FIELD)) : Collections.<String>emptyList();
		tree = new CategoryInfo(catId, d.get(NAME_FIELD), descriptors);
		if (config.showSubcats) {
			// Each subcategory is built with the same config, so with the cache on every node of
			// the subtree is also cached under its own key.
			for (String subcatId : getSubcatIds(catId))
				tree.getSubcats().add(getCategoryTree(subcatId, config));
		}
		if (USE_CATEGORY_TREE_CACHE)
			categoryTreeCache.put(cacheKey, tree);
		return tree;
	}

	/** The ids of the subcategories of parentId in store order; "" gives the top categories. */
	public List<String> getSubcatIds(String parentId) throws StorageException {
		List<String> ids = new ArrayList<String>();
		for (Document d : find(PARENT_ID_FIELD, parentId))
			ids.add(d.get(ID_FIELD));
		return ids;
	}

	private List<Document> find(String field, String value) throws StorageException {
		List<Document> docs = new ArrayList<Document>();
		try {
			// Asks for up to maxDoc hits so no match is cut off. Math.max(1, …) keeps the hit
			// count positive for an empty index, where maxDoc is 0 and Lucene rejects a count
			// below 1.
			TopDocs hits = searcher.search(new TermQuery(new Term(field, value)), Math.max(1, reader.maxDoc()));
			int[] docNums = new int[hits.scoreDocs.length];
			for (int i = 0; i < docNums.length; i++)
				docNums[i] = hits.scoreDocs[i].doc;
			// Hits come ranked by score, and sorting by document number restores the order in
			// which documents were added.
			Arrays.sort(docNums);
			for (int docNum : docNums)
				docs.add(reader.document(docNum));
		} catch (IOException e) {
			throw new StorageException("error while reading " + DIRNAME + " : " + e);
		}
		return docs;
	}
}
