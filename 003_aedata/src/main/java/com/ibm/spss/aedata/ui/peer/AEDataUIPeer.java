package com.ibm.spss.aedata.ui.peer;

import com.ibm.spss.aedata.peer.AEDataPeer;
import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DefaultUIPeer;
import com.pasw.framework.common.core.Structure;

@Copyright
public class AEDataUIPeer extends DefaultUIPeer<AEDataPeer> {
	public static final String PROGRESS_GET_DATA_SOURCE_NAMES = "ProgressBar.getDataSourceNames";



	/**
	 * Return the Analytic Server connection descriptor for this object
	 * @return the connection descriptor
	 * @throws Exception
	 */
	public Structure getAnalyticServerConnDescriptor() throws Exception {
		// This delegates to the peer, so the UI reads the same session connection and throws the
		// same exceptions.
		return getPeer().getAnalyticServerConnDescriptor();
	}




}
