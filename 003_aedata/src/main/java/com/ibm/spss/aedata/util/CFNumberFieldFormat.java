/*
 * Reads a number field's display settings from string attributes stored in the inherited
 * CFFieldFormat and turns each into a typed value. Each getter looks up one NUMBER_FORMAT_ATT key
 * and parses it. When parsing fails it substitutes a fixed default, so none of these methods
 * throws for bad or absent text.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.format.DecimalSymbol;
import com.pasw.framework.common.data.format.GroupingSymbol;
import com.pasw.framework.common.data.format.NumberFieldFormat;
import com.pasw.framework.common.data.format.NumberFormatType;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class CFNumberFieldFormat extends CFFieldFormat implements NumberFieldFormat {
	public CFNumberFieldFormat() {
		super();
	}

	@Override
	public DecimalSymbol getDecimalSymbol() {
		final String symbol = getAttribute(CFXMLFormatConstants.NUMBER_FORMAT_ATT.decimalSymbol);
		try {
			// Enum valueOf needs the exact, case-sensitive constant name. A null or unmatched
			// string throws, which the catch turns into local.
			return DecimalSymbol.valueOf(symbol);
		} catch (final Exception e) {
			return DecimalSymbol.local;
		}
	}

	@Override
	public int getDecimals() {
		final String places = getAttribute(CFXMLFormatConstants.NUMBER_FORMAT_ATT.decimalPlaces);
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so both fall through to -1. For example "2" gives 2 and "two" gives -1.
			return Integer.parseInt(places);
		} catch (final NumberFormatException e) {
		}

		return -1;
	}

	@Override
	public GroupingSymbol getGroupingSymbol() {
		final String symbol = getAttribute(CFXMLFormatConstants.NUMBER_FORMAT_ATT.groupingSymbol);
		try {
			// A null or unknown symbol name yields none.
			return GroupingSymbol.valueOf(symbol);
		} catch (final Exception e) {
			return GroupingSymbol.none;
		}
	}

	@Override
	public NumberFormatType getNumberFormatType() {
		final String type = getAttribute(CFXMLFormatConstants.NUMBER_FORMAT_ATT.formatType);
		try {
			// A null or unknown type name yields standard.
			return NumberFormatType.valueOf(type);
		} catch (final Exception e) {
			return NumberFormatType.standard;
		}
	}
}
