package com.ibm.spss.textanalytics.synorules;

import com.ibm.spss.textanalytics.grouping.mr.TermNormalizer;

import java.util.regex.Pattern;

/**
 * A synonym rule: a source form replaced by a target form. Without a TermNormalizer the rule
 * looks for the source as written (exact match); with one it looks for the lemmatized source in
 * the lemmatized concept. The pattern matches a whole string holding the form as whole words;
 * group 1 is the form.
 */
public class SynoRule {

	private final String source;
	private final String target;
	private final String form;
	private final boolean exactMatch;
	private final Pattern pattern;

	public SynoRule(String source, String target) {
		this(null, source, target);
	}

	public SynoRule(TermNormalizer termNormalizer, String source, String target) {
		this.source = source;
		this.target = target;
		this.exactMatch = termNormalizer == null;
		this.form = termNormalizer == null ? source : termNormalizer.lemmatiseFromDictionary(source);
		this.pattern = Pattern.compile(".*?(?<![\\p{L}\\p{N}])(" + Pattern.quote(form) + ")(?![\\p{L}\\p{N}]).*", Pattern.DOTALL);
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	/** The form the pattern looks for: the source, or its lemma. */
	String getForm() {
		return form;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	@Override
	public String toString() {
		return source + " -> " + target + (isExactMatch() ? "" : " (lemma)");
	}
}
