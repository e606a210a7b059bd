package com.ibm.spss.aedata.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Fieldname validation for SPSS data that is general enough for use in other applications.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2013, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class FieldNameValidator {
	
	//The maximum number of bytes in a field name
	public static final int SPSSNAME_MAXBYTES = 64;
	
	/**
	 * ValidNameCode: Return codes for Validate SPSS Name function.
	 */
	public enum ValidNameCode
	{
	    /**
	     * Codes 0 to 2 describe acceptable kinds of name, 3 to 7 are errors, and 100 is a warning
	     * kept apart from the errors.
	     */
	    SPSSNAME_STANDARD (0),
	    SPSSNAME_SCRATCH (1),
	    SPSSNAME_SYSTEM (2),
	    SPSSNAME_BADLTH (3),
	    SPSSNAME_BADCHAR (4),
	    SPSSNAME_RESERVED (5),
	    SPSSNAME_BADFIRST (6),
	    SPSSNAME_BADLAST (7),
	    SPSSNAME_WARN_UNDERSCORE (100);
	    
	    private int mValue;
	    
	    private ValidNameCode (int value) {
	    	mValue = value;
	    }
	    
	    /** Get the integer value of the code. */
	    public int asInt() {
	    	return mValue;
	    }
	}
	
	/**
	 * Character types for names
	 */
	enum CharType
	{
		CHARALF,    /* Letters other than lower-case */
		CHARLOWER,	/* Lower-case letters */
		CHARDIG,	/* Numeric digits */
		CHARAT,	    /* @ */
		CHARHASH,	/* # */
		CHARDOL,	/* $ */
		CHARUNDR,	/* underscore */
		CHARDASH,	/* dash */
		CHARDOT,	/* dot */
		CHARLEAD,
	    CHARASC8,
	    NON_SPACING_MARK,
	    CHAROTHER,
	}
	
	/**
	 * Check the validity of a variable name for use in SPSS Statistics. This is
	 * something of a port from the ValidVar function in SPSS, value labels not being relavent.
	 * 
	 * @param szVar Proposed name of variable
	 * @param checkLastChar Set true to check the last char, set false to skip this check.
	 * The last character being "." is illegal, and underscore generates a warning code. First
	 * character is always checked.
	 * @param charset Charset used to measure the name's byte length, UTF-8 if null
	 * @return	Validity code
	 */
	public static ValidNameCode validateSPSSName(String szVar, boolean checkLastChar, String charset)
	{
		ValidNameCode result = ValidNameCode.SPSSNAME_STANDARD;
		// Every reserved word is at most four characters, which is why the reserved-word test runs
		// only for names of length 4 or less.
		String resvWds[] = {"ALL","AND","BY","EQ","GE","GT","LE","LT","NE","NOT","OR","TO","WITH"};
		// Character count, used only for the reserved-word shortcut; the size limit below uses the
		// byte count.
		int length = szVar.length();
		int byteLength;
		try {
			String charsetName = (charset != null) ? charset : "UTF-8";
		    // The limit counts bytes in the given charset. In UTF-8 "é" takes 2 bytes, so 64 bytes
		    // may hold fewer than 64 characters. A null name throws here.
		    byteLength = szVar.getBytes(charsetName).length;
		} catch (UnsupportedEncodingException e) {
		    // An unknown charset name falls back to the UTF-16 char count.
		    byteLength = szVar.length();
		}

		/* Check for too long name and blank name */
		if (byteLength < 1 || byteLength > SPSSNAME_MAXBYTES) {
			// The empty string lands here too. Each later check runs only while the result is
			// still STANDARD, so the first failure wins.
			result = ValidNameCode.SPSSNAME_BADLTH;
		} else {

			/* First character not null.  Check its type for special meaning */
			if (result == ValidNameCode.SPSSNAME_STANDARD) {
				// A leading '#' or '$' sets SCRATCH or SYSTEM. Because later checks need STANDARD,
				// such names skip the reserved, character and last-character tests.
				char curChar = szVar.charAt(0);
				switch (curChar) {
				case '#':
					result = ValidNameCode.SPSSNAME_SCRATCH;
					break;
				case '$':
					result = ValidNameCode.SPSSNAME_SYSTEM;
					break;
				default:
					break;
				}
				/* First char must not be a digit, underscore or dot */
				if (result == ValidNameCode.SPSSNAME_STANDARD &&
						(Character.isDigit(curChar) || curChar == '_' || curChar == '.')) {
					result = ValidNameCode.SPSSNAME_BADFIRST;
				}
			}

			/* Check against reserved keywords */
			if (result == ValidNameCode.SPSSNAME_STANDARD && length <= 4 && findInArray(szVar, resvWds)) {
				result = ValidNameCode.SPSSNAME_RESERVED;
			}

			/* Check for valid characters */
			for (int iChar = 0; iChar < szVar.length() && result == ValidNameCode.SPSSNAME_STANDARD; iChar++) {
				// Only CHAROTHER rejects a character. Letters of any script, Unicode digits, '@',
				// '#', '$', '_', '-', '.' and non-spacing marks all pass.
				char curChar = szVar.charAt(iChar);
				int charType = Character.getType(curChar);
				CharType charTyp;
				/* Determine character type */
				if (Character.isLowerCase(curChar)) {
					// Lower case is tested before isLetter, so lower-case letters never fall into
					// CHARALF.
					charTyp = CharType.CHARLOWER;
				} else if (Character.isLetter(curChar)) {
					charTyp = CharType.CHARALF;
				} else if (Character.isDigit(curChar)) {
					charTyp = CharType.CHARDIG;
				} else if (curChar == '@') {
					charTyp = CharType.CHARAT;
				} else if (curChar == '#') {
					charTyp = CharType.CHARHASH;
				} else if (curChar == '$') {
					charTyp = CharType.CHARDOL;
				} else if (curChar == '_') {
					charTyp = CharType.CHARUNDR;
				} else if (curChar == '-') {
					charTyp = CharType.CHARDASH;
				} else if (curChar == '.') {
					charTyp = CharType.CHARDOT;
				} else if (charType == Character.NON_SPACING_MARK) {
					charTyp = CharType.NON_SPACING_MARK;
				} else if (Character.isHighSurrogate(curChar) || Character.isLowSurrogate(curChar)) {
					// Each half of a surrogate pair is rejected, so any character outside the
					// Basic Multilingual Plane makes the name invalid.
					charTyp = CharType.CHAROTHER;
				} else {
					charTyp = CharType.CHAROTHER;
				}
				if (charTyp == CharType.CHAROTHER) {
					result = ValidNameCode.SPSSNAME_BADCHAR;
				}
			}
			/* Check the last character of remaining variable */
			if (checkLastChar && result == ValidNameCode.SPSSNAME_STANDARD) {
				// Safe to index, since the length check guarantees at least one character.
				final char curChar = szVar.charAt(szVar.length() - 1);
				if (curChar == '_') {
					// The warning is returned only when nothing else failed; callers decide
					// whether a trailing underscore is acceptable.
					result = ValidNameCode.SPSSNAME_WARN_UNDERSCORE; /* Case must be checked for in callers as necessary */
				} else if (curChar == '.') {
					result = ValidNameCode.SPSSNAME_BADLAST;
				}
			}
		}
		return result;
	}	

	/**
	 * A bit of a port from SPSS code.
	 * 
	 * @param szVar
	 * @param resvWds
	 * @return Whether the string was found in the array, disregarding case.
	 */
	private static boolean findInArray(final String szVar, final String resvWds[])
	{
		for (String testVar :  resvWds) {
			if (testVar.equalsIgnoreCase(szVar)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Create a unique name for this variable.  If a non-empty name is specified
	 * upon entry, it will be used as the seed.
	 *
	 * strName:			(in)  specified name (maybe) as seed
	 * varNames:		(in)  set of existing var names
	 * bAdd:			(in)  whether to add the resulting name to varNames
	 *
	 * Returns:				the unique name, or null if none was found.
	 */

	public static String generateUniqueSpssName(String strName, Set<String> varNames, boolean bAdd)
	{
	   	String newName = null;

	   	/* Base the name on the specified name if there is one */
	   	if (strName == null || strName.length() < 1) {
	   		// A null or empty seed becomes "Variable".
	   		strName = "Variable";
	   	}
	   	/* Check for basic uniqueness */
	   	if (varNames.contains(strName)) {

	   		String strBase = strName;
	   		String strAffix;
	   		/* Add ascending suffices until we find one that isn't already there */
	   		for (int k = 1; k < 100001; k++) {
	   			// Truncate to allow space for trailing suffix
	   			strAffix = "_" + k;
	   			// Truncation counts characters, then UTF-8 bytes, and strBase stays shortened for later
	   			// suffixes. A 70-character base with "_1" is cut to 61, giving a 63-character
	   			// name.
	   			if (strBase.length() + strAffix.length() > SPSSNAME_MAXBYTES) {
	   				strBase = strBase.substring(0,SPSSNAME_MAXBYTES - strAffix.length() - 1);
	   			}
	   			while ((strBase + strAffix).getBytes(StandardCharsets.UTF_8).length > SPSSNAME_MAXBYTES) {
	   				strBase = strBase.substring(0, strBase.length() - 1);
	   			}
	   			// Suffixes run from _1 to _100000, and the first one not in varNames is used. The
	   			// result is not passed through validateSPSSName.
	   			newName = strBase + "_" + k;
	   			if (varNames.contains(newName)) {
	   				if (k == 100000) {
	   					// Every suffix is taken: returns null and leaves varNames untouched.
	   					return null;
	   				}
	   			} else {
	   				break;
	           }
	   		}
	    }

	    // If the seed was already unique, newName is still null and the seed itself is returned
	    // and, when requested, added.
	    if (bAdd) {
	    	if (newName != null) {
            	// varNames must be mutable whenever bAdd is true.
            	varNames.add(newName);
	    	} else {
            	varNames.add(strName);
	    	}
	    }

	    return (newName != null ? newName : strName);
	}	
	
}
