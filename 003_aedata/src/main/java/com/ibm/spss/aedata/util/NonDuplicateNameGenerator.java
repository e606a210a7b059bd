package com.ibm.spss.aedata.util;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class NonDuplicateNameGenerator
{			
	private Map<String, Integer> existedNames = new HashMap<String, Integer>();
	/**
	 * For example, with nothing stored: "a" gives "a". A second "a" gives "a_1". If "a_1" was
	 * already issued directly, a third "a" skips it and gives "a_2".
	 */
	public String getNonDuplicateName(String currentName)
	{
		String newName = currentName;
		
		// If current name is duplicated, return the new name
		if(existedNames.keySet().contains( currentName))
		{
			int postfix = existedNames.get( currentName).intValue();
			// Skip postfixed names that are already taken
			do
			{
				postfix++;
				newName = currentName + "_" + postfix;
			}
			while ( existedNames.containsKey( newName ));
			// Stores the last suffix used, so the next duplicate continues from it.
			existedNames.put( currentName, postfix );
		}
		
		// insert the name to the temporary map
		existedNames.put( newName, 0 );
		return newName;
	}
	
	public void reset()
	{
		existedNames.clear();
	}
}
