/*
 * Exposes a string field's format as a single hexadecimal flag, read from the attribute stored in
 * the inherited CFFieldFormat.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.format.StringFieldFormat;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n"
)

public class CFStringFieldFormat extends CFFieldFormat implements StringFieldFormat {

	public CFStringFieldFormat() {
	}

	@Override
	public boolean isHexRep() {
		// Boolean.parseBoolean is true only for "true" in any letter case. Null or any other text
		// gives false, so nothing can throw here.
		return Boolean.parseBoolean(getAttribute(CFXMLFormatConstants.STRING_FORMAT_ATT.hexadecimal));
	}
}
