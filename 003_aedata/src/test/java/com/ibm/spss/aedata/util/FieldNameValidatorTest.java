/*
 * Pins the results of the SPSS name check and the two name generators on fixed inputs, comparing
 * each returned code or name with the expected one. Every validation case goes through one helper
 * with fixed arguments. The generator test shares one set across all its calls, so each later
 * expectation depends on which names the earlier calls left in it.
 */
package com.ibm.spss.aedata.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.spss.aedata.util.FieldNameValidator.ValidNameCode;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FieldNameValidatorTest {
	/**
	 * Every validation case passes true and the UTF-8 encoding, so the byte length limit asserted
	 * below is counted in UTF-8 bytes.
	 */
	private static ValidNameCode check(String name) {
		return FieldNameValidator.validateSPSSName(name, true, "UTF-8");
	}

	@Test
	public void validatesNames() {
		assertEquals(ValidNameCode.SPSSNAME_STANDARD, check("Age_2.x"));
		assertEquals(ValidNameCode.SPSSNAME_RESERVED, check("with"));
		assertEquals(ValidNameCode.SPSSNAME_BADFIRST, check("2age"));
		assertEquals(ValidNameCode.SPSSNAME_BADCHAR, check("a b"));
		assertEquals(ValidNameCode.SPSSNAME_BADLAST, check("age."));
		assertEquals(ValidNameCode.SPSSNAME_WARN_UNDERSCORE, check("age_"));
		assertEquals(ValidNameCode.SPSSNAME_SCRATCH, check("#tmp"));
		assertEquals(ValidNameCode.SPSSNAME_BADLTH, check(""));
		// the limit is 64 bytes: 32 two-byte letters pass, 33 do not
		assertEquals(ValidNameCode.SPSSNAME_STANDARD, check(new String(new char[32]).replace('\0', '\u00e9')));
		// new String(new char[n]).replace builds n copies of é, which is two bytes in UTF-8, so 33
		// copies come to 66 bytes, past the limit.
		assertEquals(ValidNameCode.SPSSNAME_BADLTH, check(new String(new char[33]).replace('\0', '\u00e9')));
	}

	@Test
	public void generatesUniqueNames() {
		Set<String> names = new HashSet<String>();
		// A null base and an empty base both yield Variable. The first call leaves Variable in the
		// set, so the second call gets the suffix _1.
		assertEquals("Variable", FieldNameValidator.generateUniqueSpssName(null, names, true));
		assertEquals("Variable_1", FieldNameValidator.generateUniqueSpssName("", names, true));
		// With false the result is not stored, as the next assertion checks, so Variable_2 stays
		// free in the set.
		assertEquals("Variable_2", FieldNameValidator.generateUniqueSpssName("Variable", names, false));
		assertTrue(!names.contains("Variable_2"));
		String longName = new String(new char[70]).replace('\0', 'a');
		names.add(longName);
		// The 70-character base is already taken, and the test expects the generated name to come
		// back shortened to 63 characters.
		assertEquals(63, FieldNameValidator.generateUniqueSpssName(longName, names, true).length());
		for (int k = 1; k <= 100000; k++) {
			names.add("x_" + k);
		}
		names.add("x");
		// With x and every suffix from x_1 to x_100000 taken, the test expects null instead of a
		// name.
		assertNull(FieldNameValidator.generateUniqueSpssName("x", names, true));
	}

	@Test
	public void nonDuplicateNamesSkipTakenSuffixes() {
		NonDuplicateNameGenerator generator = new NonDuplicateNameGenerator();
		assertEquals("a", generator.getNonDuplicateName("a"));
		assertEquals("a_1", generator.getNonDuplicateName("a"));
		// Asking for a_2 directly claims that suffix, so the next request for a skips to a_3.
		assertEquals("a_2", generator.getNonDuplicateName("a_2"));
		assertEquals("a_3", generator.getNonDuplicateName("a"));
		// After reset, no earlier name counts as taken, so a is handed out again unchanged.
		generator.reset();
		assertEquals("a", generator.getNonDuplicateName("a"));
	}
}
