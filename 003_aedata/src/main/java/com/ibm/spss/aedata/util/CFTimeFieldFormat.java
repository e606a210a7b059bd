/*
 * Reads time-field display settings from string attributes keyed by TIME_FORMAT_ATT and parses
 * each into an int, an enum or a boolean. When parsing fails, each getter falls through to a fixed
 * default instead of throwing.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.format.TimeFieldFormat;
import com.pasw.framework.common.data.format.TimeFormatType;
import com.pasw.framework.common.data.format.UnitsSeparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class CFTimeFieldFormat extends CFFieldFormat implements TimeFieldFormat {

	public CFTimeFieldFormat() {
		super();
	}

	@Override
	public int getDecimals() {
		final String places = getAttribute(CFXMLFormatConstants.TIME_FORMAT_ATT.decimalPlaces);
		try {
			// Any failure, including null text, is swallowed and the method returns -1.
			return Integer.parseInt(places);
		} catch (final Exception e) {
		}
		return -1;

	}

	@Override
	public TimeFormatType getTimeFormatType() {
		final String formatType = getAttribute(CFXMLFormatConstants.TIME_FORMAT_ATT.formatType);
		try {
			// A null or unmatched name falls through to H_M_S.
			return TimeFormatType.valueOf(formatType);
		} catch (final Exception e) {
		}
		return TimeFormatType.H_M_S;
	}

	@Override
	public UnitsSeparator getUnitsSeparator() {
		final String sep = getAttribute(CFXMLFormatConstants.TIME_FORMAT_ATT.separator);

		try {
			// A null or unknown separator name falls through to comma.
			return UnitsSeparator.valueOf(sep);
		} catch (final Exception e) {
		}
		return UnitsSeparator.comma;
	}

	@Override
	public boolean isPaddedHMS() {
		// Only "true", ignoring case, gives true. For example "TRUE" gives true and "yes" gives
		// false.
		return Boolean.parseBoolean(getAttribute(CFXMLFormatConstants.TIME_FORMAT_ATT.paddedHMS));
	}

}
