/*
 * Loads English synonym rules from a sample SPSSML file once for the class and checks how
 * applySynoRules rewrites terms. It covers sources replaced by their target, whole-concept
 * replacement and matching on lemmas.
 */
package com.ibm.spss.textanalytics.synorules;

import com.ibm.spss.textanalytics.Language;
import com.ibm.spss.textanalytics.grouping.Dictionary;
import com.ibm.spss.textanalytics.grouping.mr.TermNormalizer;
import com.ibm.spss.textanalytics.grouping.mr.WordLink;
import com.qualara.rosetta.spssml.SPSSMLUtils;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SynoRulesManagerTest {

	private static SynoRulesManager manager;

	@BeforeClass
	public static void loadRules() throws Exception {
		// The normalizer gets an empty link list before the rules are read, since rule terms are
		// normalized through it. The sample path is relative, so the tests must run from the
		// project root.
		TermNormalizer normalizer = new TermNormalizer(new Dictionary(Language.en));
		normalizer.load(new ArrayList<WordLink>());
		manager = new SynoRulesManager();
		manager.initFromSPSSML(SPSSMLUtils.loadSPSSML(new FileInputStream("002_com/samples/synonyms_en.xml")), normalizer);
	}

	@Test
	public final void sourcesBecomeTheirTarget() {
		Assert.assertEquals("swma 1 year", manager.applySynoRules("swma 1 yr").form);
		// Both yr and yrs map to year, and the other words keep their place.
		Assert.assertEquals("3 year warranty", manager.applySynoRules("3 yrs warranty").form);
		// a source inside a longer word is left alone
		Assert.assertEquals("yrsa", manager.applySynoRules("yrsa").form);
	}

	@Test
	public final void aBangTargetReplacesTheWholeConcept() {
		SynoRulesManager.SynoRuleResult result = manager.applySynoRules("nyc");
		Assert.assertTrue(result.isFullySubstitued);
		Assert.assertEquals("big apple", result.form);
	}

	@Test
	public final void aLemmaRuleKeepsTheOtherWordsAsWritten() {
		// "mice" has the base "mouse" in the dictionary: the rule on "mouse" matches the lemma
		Assert.assertEquals("White rodent", manager.applySynoRules("White mice").form);
	}
}
