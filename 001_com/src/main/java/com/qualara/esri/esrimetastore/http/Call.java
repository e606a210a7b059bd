/*
 * One HTTP request that runs and returns its response or throws LocException.
 */
package com.qualara.esri.esrimetastore.http;

import com.qualara.utilities.i18n.LocException;

/**
 * HTTP请求接口
 *  
 *
 */
public interface Call {

	public HttpResp apply() throws LocException;
	
}
