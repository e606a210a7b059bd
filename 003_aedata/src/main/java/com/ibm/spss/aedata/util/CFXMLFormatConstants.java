/*
 * Declares, as enum constants, the attribute names that the format classes pass to getAttribute.
 * Each format kind has its own enum. Every one of them begins with name, alignment and width, then
 * adds the entries specific to that format, such as decimalPlaces or hexadecimal. Renaming or
 * removing a constant changes which attribute those getters read.
 */
package com.ibm.spss.aedata.util;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public interface CFXMLFormatConstants {
	public enum COMM_FORMAT_ATT {
		name, alignment, width
	};

	public enum NUMBER_FORMAT_ATT {
		name, alignment, width, formatType, decimalPlaces, decimalSymbol, groupingSymbol
	};

	public enum STRING_FORMAT_ATT {
		name, alignment, width, hexadecimal
	};

	public enum DECORATED_FORMAT_ATT {
		name, alignment, width, formatType, decimalPlaces,
		decimalSymbol, groupingSymbol, prefix, suffix, negPrefix, negSuffix, customCurrType
	};

	public enum TIME_FORMAT_ATT {
		name, alignment, width, formatType, decimalPlaces, separator, paddedHMS
	};

	public enum DATE_FORMAT_ATT {
		name, alignment, width, formatType, decimalPlaces, separator, twoDigitYear, namesLocal
	};

	public enum FIELD_FORMATS_ATT {
		defaultDateFormat, defaultNumberFormat, defaultStringFormat, defaultTimeFormat, sharedDecoratedFormat

	};
}
