package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytics.Language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Morphology of one language, loaded from its resource by DictionaryLoadHandler: suffix rules
 * (an ending to remove and one to add) and single-word exceptions for inflection (HAS_BASE) and
 * derivation (DERIVED_FROM), pairs of words that must not be linked, and ignorable components.
 */
public class Dictionary {

	public Language m_languageCode;

	/** inflected ending to base endings, and back */
	public Map<String, List<String>> remove2add_HAS_BASE = new HashMap<String, List<String>>();
	public Map<String, List<String>> add2remove_HAS_BASE = new HashMap<String, List<String>>();
	/** derived ending to base endings, and back */
	public Map<String, List<String>> remove2add_DERIVED_FROM = new HashMap<String, List<String>>();
	public Map<String, List<String>> add2remove_DERIVED_FROM = new HashMap<String, List<String>>();

	/** inflected word to its base, and base to its inflected words */
	public Map<String, String> deinflectionExceptions_HAS_BASE = new HashMap<String, String>();
	public Map<String, Set<String>> deinflectionExceptions_HAS_INFL = new HashMap<String, Set<String>>();
	/** derived word to its bases, and base to its derived words */
	public Map<String, Set<String>> dederivationExceptions_DERIVED_FROM = new HashMap<String, Set<String>>();
	public Map<String, Set<String>> dederivationExceptions_DERIVES = new HashMap<String, Set<String>>();

	/** longest ending that a rule adds (of all rules, and of each kind) and longest it removes */
	public int m_maxAddLength = 0;
	public int m_maxAddLength_HAS_BASE = 0;
	public int m_maxAddLength_DERIVED_FROM = 0;
	public int m_maxRetractLength = 0;

	private Set<String> ignorableComponents = new HashSet<String>();
	private Map<String, Set<String>> antiLinks = new HashMap<String, Set<String>>();

	/**
	 * Loads the morphology resource of the language.
	 */
	public Dictionary(Language lang) throws GrouperException {
		m_languageCode = lang;
		new DictionaryLoadHandler(this).loadFromSPSSML(lang);
	}

	public Set<String> getIgnorableComponents() {
		return ignorableComponents;
	}

	/**
	 * Records that word1 and word2 must not be linked, whatever the rules give; the relation is
	 * symmetric.
	 */
	public void addAntiLink(String word1, String word2) {
		antiLink(word1).add(word2);
		antiLink(word2).add(word1);
	}

	public boolean isAntiLink(String word1, String word2) {
		Set<String> others = antiLinks.get(word1);
		return others != null && others.contains(word2);
	}

	private Set<String> antiLink(String word) {
		Set<String> others = antiLinks.get(word);
		if (others == null) {
			others = new HashSet<String>();
			antiLinks.put(word, others);
		}
		return others;
	}
}
