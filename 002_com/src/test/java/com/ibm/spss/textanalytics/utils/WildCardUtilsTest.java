/*
 * Tests that turn wildcard patterns into Java regexes: wildCard2Regex handles whole multi-word
 * terms, component2Regex a single word. Results are checked as exact regex text and by matching
 * samples with String.matches, which must cover the whole string.
 */
package com.ibm.spss.textanalytics.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class WildCardUtilsTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void testWildcard2Regex() {
		String termWithCurlies="{positif}";
		// Curly braces are regex metacharacters, so they come back escaped inside ^ and $ anchors.
		// Compiling the result proves it is valid, and a syntax error fails the test with the
		// exception text.
		Assert.assertTrue(WildCardUtils.wildCard2Regex(termWithCurlies).equals("^\\{positif\\}$"));
		try {
			Pattern.compile(WildCardUtils.wildCard2Regex(termWithCurlies));
		}
		catch (PatternSyntaxException e) {
			Assert.fail(e.toString());
		}
		// A standalone "*" word becomes an optional repeated group of words made of non-space,
		// non-asterisk characters. The gap between words becomes [ \\-]+, so a space or hyphen may
		// separate them, and a "*" ending a word becomes [^\\*\\s]*.
		Assert.assertTrue(WildCardUtils.wildCard2Regex("* apple pie* *").equals("^([^\\*\\s]+[ \\-]+)*apple[ \\-]+pie[^\\*\\s]*([ \\-]+[^\\*\\s]+)*$"));
	}
	
	@Test
	public final void testComponent2Regex() {
		String termWithCurlies="{positif}";
		Assert.assertTrue(WildCardUtils.component2Regex(termWithCurlies,true).equals("^\\{positif\\}$"));
		try {
			Pattern.compile(WildCardUtils.component2Regex(termWithCurlies,true));
		}
		catch (PatternSyntaxException e) {
			Assert.fail(e.toString());
		}

		String componentToMatch="iphones";
		// A "*" matches any run of characters, even none, but the literal parts must cover the
		// whole component. So "iphone*" and "*phon*" match "iphones", while "phone*" fails on the
		// leading "i" and "*iphone" fails on the trailing "s".
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("iphones",true)));
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("iphone*",true)));
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("*phones",true)));
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("*phon*",true)));
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("*iphone*",true)));
		Assert.assertTrue(componentToMatch.matches(WildCardUtils.component2Regex("ip*ne*",true)));
		Assert.assertTrue(("london-based").matches(WildCardUtils.component2Regex("*-based",true)));
		// An escaped "\\*" is a literal asterisk, so "iphone\\*s" matches "iphone*s" but not
		// "iphones".
		Assert.assertTrue(("iphone*s").matches(WildCardUtils.component2Regex("iphone\\**",true)));
		Assert.assertTrue(("iphone*s").matches(WildCardUtils.component2Regex("iphone\\*s",true)));
		Assert.assertFalse(componentToMatch.matches(WildCardUtils.component2Regex("phone*",true)));
		Assert.assertFalse(componentToMatch.matches(WildCardUtils.component2Regex("*iphone",true)));
		Assert.assertFalse(componentToMatch.matches(WildCardUtils.component2Regex("i*love",true)));
		Assert.assertFalse(componentToMatch.matches(WildCardUtils.component2Regex("*phon\\*",true)));
		Assert.assertFalse("iphones".matches(WildCardUtils.component2Regex("iphone\\*s",true)));
		
		String appleRegex = WildCardUtils.wildCard2Regex("* apple* *");
		System.out.println(appleRegex);
		// The leading and trailing "* " groups accept hyphens or spaces between words, so
		// "crab-apples pie" and "red crab-apples-pie" both match.
		Assert.assertTrue("crab-apples pie".matches(appleRegex));
		Assert.assertTrue("crab apples-pie".matches(appleRegex));
		Assert.assertTrue("red crab-apples-pie".matches(appleRegex));
		
	    String annéeErotiqueRegex = WildCardUtils.wildCard2Regex("69* *");
	    System.out.println(annéeErotiqueRegex);
	    // The trailing star group is optional, so bare "69" matches. "69-years" matches because a
	    // hyphen counts as a separator, and several trailing words also match.
	    Assert.assertTrue("69".matches(annéeErotiqueRegex));
	    Assert.assertTrue("69-years".matches(annéeErotiqueRegex));
	    Assert.assertTrue("69 years old".matches(annéeErotiqueRegex));
	    Assert.assertTrue("69 yrs old".matches(annéeErotiqueRegex));
	}

}
