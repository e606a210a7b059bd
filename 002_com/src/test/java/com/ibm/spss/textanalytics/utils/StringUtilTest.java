/*
 * Unit tests for StringUtil helpers: space normalisation, longest common prefix, comma splitting
 * that honours backslash escapes, and escaping of descriptor operator characters. Split results
 * are compared through the list's toString, so the expected text takes the "[a, b, c]" form.
 */
package com.ibm.spss.textanalytics.utils;

import com.ibm.spss.textanalytics.category.DescriptorExpr;

import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StringUtilTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void test_regex() {
		Pattern p = Pattern.compile("^\\w+:");
		
		String testString="USE: For the manufacture of medicament in the treatment of inflammation, allergy, conjugation, disease\r\n" + 
				"of gastrointestinal tract, cardiovascular system as well as allergy-induced airway responses and\r\n" + 
				"obesity (claimed), hypertension, glaucoma, sleeping disorders, hyper- and hypomotility of the\r\n" + 
				"gastrointestinal tract, hypo- and hyperactivity of CNS, Alzheimer's disease, schizophrenia and\r\n" + 
				"migraine.\r\n" + 
				"ADVANTAGE: (I) exhibits histamine H3 receptor antagonist activity or dual H1 and H3 receptor\r\n" + 
				"antagonist activity.";
	}
	
	@Test
	public final void test_trimAndNormaliseSpacing() {
		// Leading and trailing spaces are removed and inner runs are collapsed to one space, so "
		// apple  pie  " becomes "apple pie". Input of spaces only yields an empty string.
		Assert.assertTrue(StringUtil.trimAndNormaliseSpacing("  apple  pie  ").equals("apple pie"));
		Assert.assertTrue(StringUtil.trimAndNormaliseSpacing("applepie").equals("applepie"));
		Assert.assertTrue(StringUtil.trimAndNormaliseSpacing("  ").isEmpty());
	}
	
	@Test
	public final void test_longestCommonPrefix() {
		// The result does not depend on argument order: "butterflies" and "butterfly" share the 8
		// characters "butterfl" either way. Identical inputs return the whole string.
		Assert.assertTrue(StringUtil.longestCommonPrefix("butterflies", "butterfly").equals("butterfl"));
		Assert.assertTrue(StringUtil.longestCommonPrefix("butterfly", "butterflies").equals("butterfl"));
		Assert.assertTrue(StringUtil.longestCommonPrefix("butterfly", "butterfly").equals("butterfly"));
	}	
	
	@Test
	public final void test_splitWithEscape()
	{
		// The third argument decides whether the escaping backslash survives. The Java literal
		// holds a single backslash before the comma after "exemples", so that comma never splits.
		// With true the backslash is dropped; with false it stays inside the single element.
		boolean removeEscapes=true;
		Assert.assertTrue(StringUtil.splitWithEscape("apple,banana,orange", ',', removeEscapes).toString().
				equals("[apple, banana, orange]"));		
		System.out.println(StringUtil.splitWithEscape("j'habite: 12 rue des exemples\\, 00000 villefictive", ',', false));
		Assert.assertTrue(StringUtil.splitWithEscape("j'habite: 12 rue des exemples\\, 00000 villefictive", ',', true).toString().
				equals("[j'habite: 12 rue des exemples, 00000 villefictive]"));	
		Assert.assertTrue(StringUtil.splitWithEscape("j'habite: 12 rue des exemples\\, 00000 villefictive", ',', false).toString().
				equals("[j'habite: 12 rue des exemples\\, 00000 villefictive]"));		
	}
	
	@Test
	public final void test_splitWithEscape2()
	{
		// The two-argument overload behaves like removing escapes: "1\\,2-biphenol" stays one
		// element and becomes "1,2-biphenol".
		Assert.assertTrue(StringUtil.splitWithEscape("1\\,2-biphenol,banana,orange", ',').toString().
				equals("[1,2-biphenol, banana, orange]"));		
	}	

	@Test
	public final void test_escapeIfNotEscaped()
	{
		// A backslash is put before characters from DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS
		// unless one already precedes them. Per these asserts, '!', '[' and ']' get escaped, the
		// comma inside "[5,6]" is left alone, and input that is already escaped comes back
		// unchanged.
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("apple", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("apple"));
		
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("!apple", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("\\!apple"));
		
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("\\!apple", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("\\!apple"));
		
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("benzo-5\\,6-cycloheptapyridine compound", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("benzo-5\\,6-cycloheptapyridine compound"));
		
		System.out.println(StringUtil.escapeIfNotEscaped("benzo-[5,6]-cycloheptapyridine compound", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS));
		
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("benzo-[5,6]-cycloheptapyridine compound", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("benzo-\\[5,6\\]-cycloheptapyridine compound"));
		
		Assert.assertTrue(StringUtil.escapeIfNotEscaped("benzo-\\[5,6\\]-cycloheptapyridine compound", 
				DescriptorExpr.DESCRIPTOR_OPERATOR_CHARS).equals("benzo-\\[5,6\\]-cycloheptapyridine compound"));
	}

}
