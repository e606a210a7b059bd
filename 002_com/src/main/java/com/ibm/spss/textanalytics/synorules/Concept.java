package com.ibm.spss.textanalytics.synorules;

import java.util.Set;
import java.util.TreeSet;

/**
 * An extracted concept, with the form of its lead term and, once it is a lead term itself, the
 * concepts that follow it.
 */
public class Concept {

	private final String form;
	private String leadForm;
	private final Set<String> followTerms = new TreeSet<String>();

	Concept(String form) {
		this.form = form;
		this.leadForm = form;
	}

	public String getForm() {
		return form;
	}

	String getLeadForm() {
		return leadForm;
	}

	void setLeadForm(String leadForm) {
		this.leadForm = leadForm;
	}

	Set<String> getFollowTerms() {
		return followTerms;
	}

	public boolean isLeadterm() {
		return form.equals(leadForm);
	}

	/** One line: the form, a tab and its follow terms separated by "|". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(form).append('\t');
		String sep = "";
		for (String follow : followTerms) {
			sb.append(sep).append(follow);
			sep = "|";
		}
		return sb.append('\n').toString();
	}
}
