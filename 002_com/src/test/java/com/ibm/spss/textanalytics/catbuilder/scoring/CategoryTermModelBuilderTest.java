/*
 * Builds the category term model from one parsed rule against the fixture extraction store and
 * checks what it holds. The rule references the term credit card, the type Location and the
 * wildcard * card. The minimal model should hold only what these reach, and the maximal model
 * every lead term.
 */
package com.ibm.spss.textanalytics.catbuilder.scoring;

import com.ibm.spss.textanalytics.catbuilder.mr.CategoryBuildContext;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.category.DescriptorParser;
import com.ibm.spss.textanalytics.extractor.ExtractionStoreFixture;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CategoryTermModelBuilderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void restoreLimit() {
		// The limit is static and changed by the test, so it is reset after each test to leave
		// later tests unaffected.
		CategoryTermModelBuilder.MAX_LEAD_TERMS_IN_MEMORY = 750000l;
	}

	private CategoryTermModelBuilder builder() throws Exception {
		DescriptorExpr.TermAndTypeReferencesWithIds refs = new DescriptorExpr.TermAndTypeReferencesWithIds();
		refs.add(new DescriptorParser().parse("credit card | <Location> | * card"));
		return new CategoryTermModelBuilder(new CategoryBuildContext(ExtractionStoreFixture.write(dir.getRoot())), refs);
	}

	private static Set<String> set(String... terms) {
		return new HashSet<String>(Arrays.asList(terms));
	}

	@Test
	public final void minimalModelHoldsTheReferencedTermsTypesAndWildcards() throws Exception {
		// in memory, then from the index
		for (long limit : new long[] { 750000l, 0l }) {
			// Both limits are expected to give the same sets, so the two ways of building must
			// agree.
			CategoryTermModelBuilder.MAX_LEAD_TERMS_IN_MEMORY = limit;
			CategoryTermModelBuilder.CategoryTermModel model = builder().buildMinimalModel();
			// Unknown is the fixture type of the referenced terms, and Location comes from the
			// type reference.
			Assert.assertEquals(set("Unknown", "Location"), model.getTypes());
			// "gold credit card" extends "credit card"; "bank" is referenced by nothing
			Assert.assertEquals(set("credit card", "gold credit card", "bank card"), model.getTerms("Unknown"));
			Assert.assertEquals(set("london", "paris"), model.getTerms("Location"));
		}
	}

	@Test
	public final void maximalModelHoldsEveryLeadTerm() throws Exception {
		CategoryTermModelBuilder.CategoryTermModel model = builder().buildMaximalModel();
		Assert.assertEquals(set("bank", "bank card", "credit card", "gold credit card"), model.getTerms("Unknown"));
		Assert.assertEquals(set("london", "paris"), model.getTerms("Location"));
		// Six is the number of fixture lead terms, four Unknown and two Location.
		Assert.assertEquals(6, model.getNbTerms());
	}
}
