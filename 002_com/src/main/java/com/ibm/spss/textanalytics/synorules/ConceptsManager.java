package com.ibm.spss.textanalytics.synorules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extracted concepts, by form, and the lead term each one is grouped under.
 */
public class ConceptsManager {

	private final Map<String, Concept> concepts = new LinkedHashMap<String, Concept>();

	public Concept addConcept(String form) {
		Concept concept = concepts.get(form);
		if (concept == null) {
			concept = new Concept(form);
			concepts.put(form, concept);
		}
		return concept;
	}

	public int getNbConcepts() {
		return concepts.size();
	}

	public Collection<Concept> getConcepts() {
		return concepts.values();
	}

	public void setLeadterm(Concept concept, String leadForm) {
		concept.setLeadForm(leadForm);
	}

	/**
	 * Adds each concept to the follow terms of its lead term, adding the lead terms that are not
	 * concepts yet.
	 */
	public void computeFollowTerms() {
		for (Concept concept : new ArrayList<Concept>(concepts.values())) {
			if (!concept.isLeadterm())
				addConcept(concept.getLeadForm()).getFollowTerms().add(concept.getForm());
		}
	}
}
