package com.ibm.spss.textanalytics.scoring.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of a category tree: for each category the documents matched by its own descriptors
 * (nbMatches) and by its whole subtree (nbMatchesR), and the documents of each descriptor.
 */
public class CatScoreInfoTree {
	public String catId;
	public String catName;
	public int nbMatches = 0;
	public int nbMatchesR = 0;
	private final List<String> descriptors = new ArrayList<String>();
	private final List<Integer> descriptorNbMatches = new ArrayList<Integer>();
	private final List<CatScoreInfoTree> subcats = new ArrayList<CatScoreInfoTree>();

	public void addDescriptor(String descriptor) {
		descriptors.add(descriptor);
	}

	public void addDescriptorNbMatches(int nbMatches) {
		descriptorNbMatches.add(nbMatches);
	}

	public void addSubcat(CatScoreInfoTree subcat) {
		subcats.add(subcat);
	}

	public List<CatScoreInfoTree> getSubcats() {
		return subcats;
	}
}
