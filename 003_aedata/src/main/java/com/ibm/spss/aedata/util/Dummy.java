/*
 * Holds extended values in one HashMap keyed by ExtendedValue, and each Extendable method reads or
 * writes that map directly.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.Extendable;
import com.pasw.framework.common.ExtendedValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple map backed holder for extended values.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 1994, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class Dummy implements Extendable
{
    /**
     * One entry per key, so setting an existing key replaces its value; null values are accepted.
     */
    private Map<ExtendedValue,Object> extendedValues = new HashMap<ExtendedValue,Object>();
	
    public Object getExtendedValue(ExtendedValue valueType) {
        // Returns null both for an absent key and for one stored with null; containsExtendedValue
        // tells these apart.
        return extendedValues.get(valueType);
    }
    public void setExtendedValue(ExtendedValue valueType, Object value) {
        extendedValues.put(valueType, value);
    }
    public boolean containsExtendedValue(ExtendedValue valueType) {
        return extendedValues.containsKey(valueType);
    }
    public Iterator<ExtendedValue> extendedValueTypes() {
        // Iterates the live key set, so changing the map during iteration fails fast.
        return extendedValues.keySet().iterator();
    }
}
