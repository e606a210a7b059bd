package com.ibm.spss.aedata.util;

/**
 * This interface is used to transfer the original text to a new text, for example,
 * get the coloumn name from the compound colunm name.
 *
 */
@Copyright()
public interface TextModifier {
	
	/**
	 * Returns the modified form of originalText, such as a column name taken from a compound name.
	 */
	public String modify(String originalText);

}
