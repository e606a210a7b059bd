package com.ibm.spss.textanalytics.grouping.mr;

import com.ibm.spss.textanalytics.LinkType;
import com.ibm.spss.textanalytics.grouping.Dictionary;
import com.ibm.spss.textanalytics.utils.MorphoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts terms in lemmatized form, word by word: a word's base is the dictionary's inflection
 * exception, else the base that a loaded HAS_BASE link gives, else the word itself. Spaces and
 * punctuation are kept, so the lemma has as many tokens as the term.
 */
public class TermNormalizer {

	private final Dictionary dictionary;
	private final Map<String, String> wordToBase = new HashMap<String, String>();

	public TermNormalizer(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Adds the HAS_BASE links of componentLinks, leaving out those the dictionary forbids.
	 */
	public void load(Iterable<WordLink> componentLinks) {
		for (WordLink link : componentLinks) {
			if (link.getType() == LinkType.HAS_BASE && !dictionary.isAntiLink(link.getSource(), link.getTarget()))
				wordToBase.put(link.getSource(), link.getTarget());
		}
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public String lemmatiseFromDictionary(String term) {
		StringBuilder lemma = new StringBuilder(term.length());
		for (String token : MorphoUtils.tokenizeOnPunctuationWithPunctuationsAndSpaces(term))
			lemma.append(lemmatiseWord(token));
		return lemma.toString();
	}

	private String lemmatiseWord(String word) {
		String base = dictionary.deinflectionExceptions_HAS_BASE.get(word);
		if (base == null)
			base = wordToBase.get(word);
		return base == null ? word : base;
	}
}
