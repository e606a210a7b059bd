/*
 * Checks that building the English Dictionary fills its inflection, derivation and anti-link
 * tables from the language's data. It asserts sample entries in both directions of each table and
 * the length limits that follow from them.
 */
package com.ibm.spss.textanalytics.grouping;

import com.ibm.spss.textanalytics.Language;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class DictionaryLoadHandlerTest {

	@Test
	public final void loadsTheEnglishMaps() throws GrouperException {
		Dictionary dict = new Dictionary(Language.en);
		Assert.assertEquals(Language.en, dict.m_languageCode);
		Assert.assertTrue(dict.getIgnorableComponents().containsAll(Arrays.asList("the", "a", "of")));
		// inflection: rules and exceptions, both ways
		Assert.assertEquals(Arrays.asList("y"), dict.remove2add_HAS_BASE.get("ies"));
		// The empty key means nothing is added back: a base is reached by stripping s, es or ed,
		// and the order of that list is asserted too.
		Assert.assertEquals(Arrays.asList("s", "es", "ed"), dict.add2remove_HAS_BASE.get(""));
		Assert.assertEquals("mouse", dict.deinflectionExceptions_HAS_BASE.get("mice"));
		Assert.assertEquals(Collections.singleton("children"), dict.deinflectionExceptions_HAS_INFL.get("child"));
		// 1 equals the length of "y", the ending added back for "ies".
		Assert.assertEquals(1, dict.m_maxAddLength_HAS_BASE);
		// derivation
		Assert.assertEquals(Arrays.asList("e"), dict.remove2add_DERIVED_FROM.get("ation"));
		Assert.assertEquals(Arrays.asList("ation"), dict.add2remove_DERIVED_FROM.get("e"));
		Assert.assertEquals(Collections.singleton("analyse"), dict.dederivationExceptions_DERIVED_FROM.get("analysis"));
		Assert.assertEquals(Collections.singleton("analysis"), dict.dederivationExceptions_DERIVES.get("analyse"));
		// 5 is the length of "ation", the longest derivational ending asserted here.
		Assert.assertEquals(5, dict.m_maxRetractLength);
		// anti-links
		Assert.assertTrue(dict.isAntiLink("new", "news"));
		Assert.assertFalse(dict.isAntiLink("mouse", "mice"));
	}
}
