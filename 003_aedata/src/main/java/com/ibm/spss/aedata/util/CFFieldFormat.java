package com.ibm.spss.aedata.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the field formats: the attributes of a format element of the data-model XML, keyed by
 * the attribute names of CFXMLFormatConstants.
 */
@Copyright()
public abstract class CFFieldFormat {
	private final Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * @return the attribute's value, or null when the format element does not have it
	 */
	public String getAttribute(final Enum<?> attribute) {
		return attributes.get(attribute.name());
	}

	public void setAttribute(final String name, final String value) {
		attributes.put(name, value);
	}
}
