/*
 * Extends DocInfo with the category ids and paths a document matched, plus a relevance label and a
 * relevant category id, and carries these through JSON. The JSONObject constructor and fromJSON
 * read the same keys that toJSONObject writes on top of the parent's output, so the key names must
 * stay in step. Equality and hashing use only docid. The nested comparator orders documents by how
 * many category ids they matched.
 */
package com.ibm.spss.textanalytics.datadisplay;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.JSONable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocInfoWithCats extends DocInfo {
	// Inherited members: rank, docid, userDocid, besthl
	private List<String> matchedCategoryIds = null;
	private List<String> matchedCategoryPaths = null;
	
	/**
	 * "-" is kept when the JSON has no "relevance" key.
	 */
	private String relevance = "-";

	private String relevantCategoryId = "";
	
	public DocInfoWithCats(){
	}
	public DocInfoWithCats(JSONObject obj){
		super(obj);
		
		// Null entries in the array are skipped, and a non-string entry fails the String cast with
		// ClassCastException.
		JSONArray matchingCatIds = (JSONArray)obj.get("matchedCategoryIds");
		if (matchingCatIds != null) {
			for(Object matchingCatId: matchingCatIds){
				if (matchingCatId != null)
					this.addMatchedCategoryId((String)matchingCatId);
			}
		}
		
		JSONArray matchedCategoryPaths = (JSONArray)obj.get("matchedCategoryPaths");
		if (matchedCategoryPaths != null) {
			for(Object matchedCatPath: matchedCategoryPaths){
				if (matchedCatPath != null)
					this.addMatchedCategoryPath((String)matchedCatPath);
			}
		}
		
		Object val = obj.get("relevance");
		if (val != null)
			this.relevance = (String)val;
		
		val = obj.get("relevantCategoryId");
		if (val != null)
			this.relevantCategoryId = (String)val;
	}
	
	public DocInfoWithCats(int rank, String docid, String userDocid, String snippet) {
		super(rank, docid, userDocid, snippet);
	}
	
	/**
	 * Only rank, docid, userDocid and besthl are copied; the category fields keep their defaults.
	 */
	public DocInfoWithCats(DocInfo docInfo) {
		super(docInfo.getRank(), docInfo.getDocid(), docInfo.getUserDocid(), docInfo.getBesthl());
	}
	
	public String getDocId() { return this.docid; }
	public String getSnippet() { return this.besthl; }
	public List<String> getMatchedCategoryIds() { return this.matchedCategoryIds; }
	public List<String> getMatchedCategoryPaths() { return this.matchedCategoryPaths; }
	/**
	 * Throws if the list is still null or i is out of range.
	 */
	public String getMatchedCategoryPath(int i) { return this.matchedCategoryPaths.get(i); }
	public String getMatchedCategoryId(int i) { return this.matchedCategoryIds.get(i); }
	
	/**
	 * The list is created on first use, and duplicates are kept.
	 */
	public boolean addMatchedCategoryId(String matchedCatId) { 
		if (this.matchedCategoryIds == null)
			this.matchedCategoryIds = new ArrayList<String>();
		return this.matchedCategoryIds.add(matchedCatId); 
	}

	/**
	 * The caller's list is stored itself, so the caller's later changes show through here.
	 */
	public void setMatchedCategoryIds(List<String> matchedCategoryIds) {
		this.matchedCategoryIds = matchedCategoryIds;
	}

	public void setMatchedCategoryPaths(List<String> matchedCategoryPaths) {
		this.matchedCategoryPaths = matchedCategoryPaths;
	}
	
	public boolean addMatchedCategoryPath(String matchedCatPath) { 
		if (this.matchedCategoryPaths == null)
			this.matchedCategoryPaths = new ArrayList<String>();
		return this.matchedCategoryPaths.add(matchedCatPath); 
	}
	
	public void setSnippet(String snippet) { this.besthl = snippet; }
	
	public String getRelevance() {
		return this.relevance;
	}

	public void setRelevance(String relevance) {
		this.relevance = relevance;
	}

	public String getRelevantCategoryId() {
		return this.relevantCategoryId;
	}

	public void setRelevantCategoryId(String relevantCategoryId) {
		this.relevantCategoryId = relevantCategoryId;
	}

	@Override
	public JSONable fromJSON(Object json) {
		// json must be a JSONObject, or the cast throws.
		return new DocInfoWithCats ((JSONObject)json);
	}
	
	@Override
	public String toJSON() {
		return super.toJSON();
	}
	
	@Override
	public Object toJSONObject() {
		JSONObject json = (JSONObject)super.toJSONObject();
		// An empty array is written even when the list is null. Reading it back adds nothing, so a
		// null list and an empty list both come back as null.
		JSONArray matchedCatIds = new JSONArray();
		json.put("matchedCategoryIds", matchedCatIds);
		if (this.matchedCategoryIds != null) {
			for (String catId: this.matchedCategoryIds) {
				if (catId != null)
					matchedCatIds.add(catId);
			}
		}
		
		JSONArray matchedCatPaths = new JSONArray();
		json.put("matchedCategoryPaths", matchedCatPaths);
		if (this.matchedCategoryPaths != null) {
			for (String catPath: this.matchedCategoryPaths) {
				if (catPath != null)
					matchedCatPaths.add(catPath);
			}
		}
		
		json.put("relevance", this.relevance);
		json.put("relevantCategoryId", this.relevantCategoryId);
		
		return json;
	}
	
	/**
	 * Hashes docid alone, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((docid == null) ? 0 : docid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class test keeps a plain DocInfo with the same docid from being equal.
		if (getClass() != obj.getClass())
			return false;
		DocInfoWithCats other = (DocInfoWithCats) obj;
		if (docid == null) {
			if (other.docid != null)
				return false;
		}
		else if (!docid.equals(other.docid))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "DocInfoWithCats [matchedCategoryIds=" + matchedCategoryIds
				+ ", matchedCategoryPaths=" + matchedCategoryPaths + ", rank="
				+ rank + ", docid=" + docid + ", userDocid=" + userDocid
				+ ", besthl=" + besthl + "]";
	}
	
	static public Comparator<DocInfoWithCats> BY_NB_CATS_ASCENDING = new BY_NB_CATS();
	
	/**
	 * reverseOrder flips all three keys, including the docid tie-break.
	 */
	static public Comparator<DocInfoWithCats> BY_NB_CATS_DESCENDING = Collections.reverseOrder(new BY_NB_CATS());
	
	static class BY_NB_CATS implements Comparator<DocInfoWithCats> {
		
		@Override
		public int compare(DocInfoWithCats o1, DocInfoWithCats o2) {
			// A null list counts as zero matches.
			int size1 = o1.getMatchedCategoryIds() == null? 0: o1.getMatchedCategoryIds().size();
			int size2 = o2.getMatchedCategoryIds() == null? 0: o2.getMatchedCategoryIds().size();
			int cmp = (size1 < size2? -1: (size1 == size2? 0: 1));
			if (cmp != 0)
				return cmp;
			
			// Equal counts fall back to comparing the lists' toString text. For example, "[A, B]"
			// sorts before "[A, C]", and a null list's "" sorts before any list.
			String paths1 = o1.getMatchedCategoryPaths() == null? "": o1.getMatchedCategoryPaths().toString();
			String paths2 = o2.getMatchedCategoryPaths() == null? "": o2.getMatchedCategoryPaths().toString();
			cmp = paths1.compareTo(paths2);
			if (cmp != 0)
				return cmp;
			
			// This is the last tie-break; a null docid on o1 throws NullPointerException.
			return o1.getDocId().compareTo(o2.getDocId());
		}
	}
}
