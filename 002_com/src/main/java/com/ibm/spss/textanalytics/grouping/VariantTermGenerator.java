package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytics.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Generates the inflected and derived forms of a term from the dictionary of its language.
 */
public class VariantTermGenerator {

	private Map<Language, Dictionary> dictionaries = new HashMap<Language, Dictionary>();

	/**
	 * The forms that the dictionary's exceptions and suffix rules give for term, leaving out the
	 * term itself and the forms it must not be linked to.
	 */
	public Set<String> generateVariantTerms(String term, Language lang) throws GrouperException {
		Dictionary dict = dictionaries.get(lang);
		if (dict == null) {
			dict = new Dictionary(lang);
			dictionaries.put(lang, dict);
		}
		Set<String> variants = new TreeSet<String>();
		addAll(variants, dict.deinflectionExceptions_HAS_INFL.get(term));
		addAll(variants, dict.dederivationExceptions_DERIVES.get(term));
		addBySuffix(variants, term, dict.add2remove_HAS_BASE, dict.m_maxAddLength_HAS_BASE);
		addBySuffix(variants, term, dict.add2remove_DERIVED_FROM, dict.m_maxAddLength_DERIVED_FROM);
		variants.remove(term);
		for (String variant : variants.toArray(new String[variants.size()])) {
			if (dict.isAntiLink(term, variant))
				variants.remove(variant);
		}
		return variants;
	}

	private static void addAll(Set<String> variants, Set<String> forms) {
		if (forms != null)
			variants.addAll(forms);
	}

	/**
	 * For each base ending of term that a rule knows, the term with that ending replaced by the
	 * rule's other ending.
	 */
	private static void addBySuffix(Set<String> variants, String term, Map<String, List<String>> add2remove, int maxAddLength) {
		for (int len = 0; len <= Math.min(maxAddLength, term.length()); len++) {
			String stem = term.substring(0, term.length() - len);
			List<String> endings = add2remove.get(term.substring(term.length() - len));
			if (endings == null)
				continue;
			for (String ending : endings)
				variants.add(stem + ending);
		}
	}
}
