/*
 * Declares one callback, invokeHelp, taking no arguments and returning nothing, for code that
 * reacts to a help request.
 */
package com.ibm.spss.aedata.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public interface HelpListener {

    public void invokeHelp();
    
}
