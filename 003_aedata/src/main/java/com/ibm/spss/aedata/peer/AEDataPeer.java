package com.ibm.spss.aedata.peer;

import com.ibm.spss.aedata.ExtensionPeer;
import com.ibm.spss.aedata.helper.ASConnectionHelper;
import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DefaultPeer;
import com.pasw.framework.common.core.Structure;

import java.util.Properties;

@Copyright
public class AEDataPeer extends DefaultPeer<ExtensionPeer> {
	//subclasses return their own context-prefixed property names
	protected String getASConnectionPropertyName() {assert(false); return null;}
	/**
	 * The base getters assert and return null. Each subclass overrides only the names its object
	 * uses, so any other getter returns null, or fails when assertions are enabled.
	 */
	public String getDataSourcePropertyName() {assert(false); return null;}
	public String getExportModePropertyName() {assert(false); return null;}
	public String getProjectPropertyName() {assert(false); return null;}
	public String getAslPropertyName() {assert(false); return null;}

	//property names
	public static final String CONNECTION_PROPERTY = "connection";
	public static final String DATA_SOURCE_PROPERTY = "data_source_name";
	public static final String EXPORT_MODE_PROPERTY = "export_mode";
	public static final String PROJECT_PROPERTY = "project_name";
	public static final String ASL_PROPERTY = "asl_string";

	public static final String EXPORT_MODE_OVERWRITE = "overwrite";
	public static final String EXPORT_MODE_APPEND = "append";


	/**
	 * Return the Analytic Server connection descriptor for this object
	 * @return the connection descriptor
	 * @throws Exception
	 */
	public Structure getAnalyticServerConnDescriptor() throws Exception {
		// The "ASConnection" session attribute must be a java.util.Properties; anything else
		// throws ClassCastException to the caller.
		Properties asConnection = (Properties) getSessionAttriute("ASConnection");
		return ASConnectionHelper.getASCredential(asConnection);
	}

	/**
	 * Return the connection stored with this object when useStoredConnection is set and it is valid,
	 * else the session's connection, else defaultConnection.
	 * @return the connection descriptor
	 */
	public Structure getAnalyticServerConnDescriptor(boolean useStoredConnection, Structure defaultConnection) {
		Object stored = getProperty(getASConnectionPropertyName());
		if (useStoredConnection && stored instanceof Structure && ASConnectionHelper.isValid((Structure) stored)) {
			return (Structure) stored;
		}
		try {
			return getAnalyticServerConnDescriptor();
		} catch (Exception e) {
			return defaultConnection;
		}
	}


	@Override
	public void onPreExecution() {
		//update the stored connection if the server connection has changed
		Structure asConnOld = (Structure) getProperty(getASConnectionPropertyName());
		Structure asConn;
		try{
			 // Any failure, including a missing session connection, falls back to the helper's
			 // non-null empty descriptor, so the comparison below still runs.
			 asConn = getAnalyticServerConnDescriptor();
		} catch (Exception e){
			//no value
			asConn = ASConnectionHelper.nonNullEmptyDescriptor;
		}
		// The stored property is written only when the connection differs from the one already
		// held.
		if (!ASConnectionHelper.isIdentical(asConnOld,asConn)){
			setProperty(getASConnectionPropertyName(), asConn);
		}
		// The base pre-execution runs after the stored connection has been refreshed.
		super.onPreExecution();
	}


}
