/*
 * Declares an empty subclass of DefaultExtensionPeer in this package, so it carries over that
 * class's behaviour unchanged and adds nothing of its own.
 */
package com.ibm.spss.aedata;

import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DefaultExtensionPeer;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of IBM\r\n\r\n" +
    "IBM SPSS Products: Modeler Common\r\n\r\n" +
    "© Copyright IBM Corp. 2011, 2013\r\n\r\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
    "Schedule Contract with IBM Corp.\r\n\r\n")
public class ExtensionPeer extends DefaultExtensionPeer 
{
}
