package com.ibm.spss.aedata.util;

/**
 * Validate text 
 *
 */
@Copyright()
public interface TextValidator {
	
	/**
	 * Validate text as requirements.
	 * @param text
	 * @return whether validate successfully
	 */
	public boolean ValidateText(String text);

}
