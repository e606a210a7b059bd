package com.ibm.spss.aedata.util;

/**
 * To listen to request events
 * 
 *
 */
@Copyright()
public interface RequestListener {

	/**
	 * Receives one request event carrying the request name and its type.
	 */
	public void onRequestEvent(RequestEvent evt);
	
}
