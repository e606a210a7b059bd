package com.ibm.spss.textanalytics.catbuilder;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A category with its descriptors (terms, types or rules) and its subcategories. Matching counts
 * are gathered by the document-match reader.
 */
public class CategoryInfo {

	private String id;
	private final String name;
	private final List<String> descriptors;
	private final List<CategoryInfo> subcats = new ArrayList<CategoryInfo>();
	private final List<Integer> descriptorNbMatches = new ArrayList<Integer>();
	private final Set<String> matchingDocsIds = new HashSet<String>();
	private int nbDocs = 0;

	/** A new category, with a new unique id. */
	public CategoryInfo(String name, List<String> descriptors, CategoryInfo... subcats) {
		this(new UID().toString(), name, descriptors);
		this.subcats.addAll(Arrays.asList(subcats));
	}

	/** A category of a store, with its id. */
	public CategoryInfo(String id, String name, List<String> descriptors) {
		this.id = id;
		this.name = name;
		this.descriptors = new ArrayList<String>(descriptors);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getDescriptors() {
		return descriptors;
	}

	public List<CategoryInfo> getSubcats() {
		return subcats;
	}

	/** The number of documents of each descriptor, in the order they were added. */
	public List<Integer> getDescriptorNbMatches() {
		return descriptorNbMatches;
	}

	public void addDescriptorNbMatches(int nbMatches) {
		descriptorNbMatches.add(nbMatches);
	}

	public void addMatchingDocsIds(Collection<String> docIds) {
		matchingDocsIds.addAll(docIds);
	}

	public Set<String> getMatchingDocsIds() {
		return matchingDocsIds;
	}

	public int getNbDocs() {
		return nbDocs;
	}

	public void setNbDocs(int nbDocs) {
		this.nbDocs = nbDocs;
	}
}
