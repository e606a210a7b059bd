/*
 * A mutable holder filled field by field through setters; only docId, catId and desc can be read
 * back here.
 */
package com.ibm.spss.textanalytics.scoring;

import java.util.List;

/**
 * One record of the document-match store, as stored.
 */
public class DocMatchRecordInfo {

	private String docId;
	private String catId;
	private String catPath;
	private String desc;
	/**
	 * Kept as text, not as a boolean.
	 */
	private String descIsRule;
	private List<String> termMatches;
	private List<String> tlMatches;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setCatPath(String catPath) {
		this.catPath = catPath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDescIsRule(String descIsRule) {
		this.descIsRule = descIsRule;
	}

	/**
	 * The list is kept as given, not copied, so later changes by the caller show here.
	 */
	public void setTermMatches(List<String> termMatches) {
		this.termMatches = termMatches;
	}

	public void setTLMatches(List<String> tlMatches) {
		this.tlMatches = tlMatches;
	}
}
