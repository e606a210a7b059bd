package com.ibm.spss.textanalytics.scoring;

import java.util.ArrayList;

/**
 * A matched target of a document: first the descriptor that matched, then, once setId or
 * setTarget has turned it into one, each category of that descriptor.
 */
public class ScoreRecord {

	private String target;
	private String id;
	private int nbOcc;
	private String typeName;
	private ArrayList<String> conceptMatches;
	private ArrayList<String> tlaMatches;
	private boolean category;

	public void init(String target, String id, int nbOcc, String typeName, ArrayList<String> conceptMatches, ArrayList<String> tlaMatches) {
		this.target = target;
		this.id = id;
		this.nbOcc = nbOcc;
		this.typeName = typeName;
		this.conceptMatches = conceptMatches;
		this.tlaMatches = tlaMatches;
		this.category = false;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
		this.category = true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		this.category = true;
	}

	public int getNbOcc() {
		return nbOcc;
	}

	public String getTypeName() {
		return typeName;
	}

	public ArrayList<String> getConceptMatches() {
		return conceptMatches;
	}

	public ArrayList<String> getTlaMatches() {
		return tlaMatches;
	}

	public boolean isCategory() {
		return category;
	}
}
