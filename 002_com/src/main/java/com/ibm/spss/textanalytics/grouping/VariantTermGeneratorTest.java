package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytics.Language;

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
			// Only prints the variants; with no assertion, a GrouperException is printed and the
			// test still passes.
			System.out.println(v.generateVariantTerms("zuverlässig", Language.de));
		} catch (GrouperException e) {
			e.printStackTrace();
		}
	}

}
