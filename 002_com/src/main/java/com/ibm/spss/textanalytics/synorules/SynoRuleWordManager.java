package com.ibm.spss.textanalytics.synorules;

import com.ibm.spss.textanalytics.grouping.Dictionary;
import com.ibm.spss.textanalytics.grouping.mr.TermNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indexes the SynoRules by the words of the form they look for, so that only the rules sharing a
 * word with a concept are tried on it.
 */
public class SynoRuleWordManager {

	private final Map<String, List<SynoRule>> wordToSynoRules = new HashMap<String, List<SynoRule>>();
	private Dictionary dictionary;

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void initFromSynoRules(List<SynoRule> lSynoRules) {
		wordToSynoRules.clear();
		for (SynoRule rule : lSynoRules)
			addSynoRule(rule);
	}

	/**
	 * Indexes the rule under each word of its form; ignorable words are left out (see
	 * SynoRulesManager.IGNORE_INORABLES_WHEN_INDEXING_SYNO_RULES) unless the form has no other.
	 */
	public void addSynoRule(SynoRule rule) {
		List<String> words = words(rule.getForm());
		List<String> keys = new ArrayList<String>();
		for (String word : words) {
			if (!SynoRulesManager.IGNORE_INORABLES_WHEN_INDEXING_SYNO_RULES || dictionary == null
					|| !dictionary.getIgnorableComponents().contains(word))
				keys.add(word);
		}
		for (String key : keys.isEmpty() ? words : keys) {
			List<SynoRule> rules = wordToSynoRules.get(key);
			if (rules == null) {
				rules = new ArrayList<SynoRule>();
				wordToSynoRules.put(key, rules);
			}
			if (!rules.contains(rule))
				rules.add(rule);
		}
	}

	/**
	 * The rules sharing a word with the form or with its lemma, longest form first (in the order
	 * they were added at equal length); null when there is none.
	 */
	public List<SynoRule> getPotentialSynoRules(String form, TermNormalizer termNormalizer) {
		Set<String> words = new LinkedHashSet<String>(words(form));
		if (termNormalizer != null)
			words.addAll(words(termNormalizer.lemmatiseFromDictionary(form)));
		Set<SynoRule> found = new LinkedHashSet<SynoRule>();
		for (String word : words) {
			List<SynoRule> rules = wordToSynoRules.get(word);
			if (rules != null)
				found.addAll(rules);
		}
		if (found.isEmpty())
			return null;
		List<SynoRule> result = new ArrayList<SynoRule>(found);
		Collections.sort(result, new Comparator<SynoRule>() {
			@Override
			public int compare(SynoRule r1, SynoRule r2) {
				return r2.getForm().length() - r1.getForm().length();
			}
		});
		return result;
	}

	private static List<String> words(String s) {
		List<String> words = new ArrayList<String>();
		for (String token : s.split("[^\\p{L}\\p{N}]+")) {
			if (!token.isEmpty())
				words.add(token);
		}
		return words;
	}
}
