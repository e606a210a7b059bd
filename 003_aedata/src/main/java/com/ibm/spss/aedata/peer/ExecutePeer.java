/*
 * Supplies the executor's property names by prefixing the shared base names with "AEExecutor.",
 * e.g. "AEExecutor.connection"; only connection, project and ASL names are overridden.
 */
package com.ibm.spss.aedata.peer;

import com.ibm.spss.aedata.util.Copyright;

@Copyright
public class ExecutePeer extends AEDataPeer{

	//property name prefix:
	private static final String CONTEXT="AEExecutor.";
	protected String getASConnectionPropertyName() {return CONTEXT+CONNECTION_PROPERTY;}
	public String getProjectPropertyName() {return CONTEXT+PROJECT_PROPERTY;
	}
	public String getAslPropertyName() {return CONTEXT+ASL_PROPERTY;}

}
