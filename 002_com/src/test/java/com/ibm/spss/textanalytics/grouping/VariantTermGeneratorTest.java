/*
 * Checks German variant generation: an adjective must yield exactly six listed forms, an irregular
 * plural must be produced, and an unlinked form must not be.
 */
package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytics.Language;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class VariantTermGeneratorTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void test_de() {
		try {
			VariantTermGenerator v = new VariantTermGenerator();
			System.out.println(v.generateVariantTerms("zuverlässig", Language.de));
			// Comparing toString output means both the forms and their order must match.
			Assert.assertEquals("[zuverlässige, zuverlässigem, zuverlässigen, zuverlässiger, zuverlässiges, zuverlässigkeit]",
					v.generateVariantTerms("zuverlässig", Language.de).toString());
			// an irregular form, and a rule's form that the resource links to nothing
			Assert.assertTrue(v.generateVariantTerms("Haus", Language.de).contains("Häuser"));
			Assert.assertFalse(v.generateVariantTerms("Bau", Language.de).contains("Bauer"));
		} catch (GrouperException e) {
			// A GrouperException is reported as a test failure carrying its message.
			Assert.fail(e.toString());
		}
	}

}
