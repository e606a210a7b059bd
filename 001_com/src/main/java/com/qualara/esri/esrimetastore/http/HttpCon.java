/*
 * Owns one HttpClient and runs each Call with this connection as the current thread's QueryScope
 * value. Get.apply reads it back from there, which is why requests go through send.
 */
package com.qualara.esri.esrimetastore.http;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.thread.ThreadScope;

import org.apache.commons.httpclient.HttpClient;

/**
 * HTTP请求实现类
 *  
 *
 */
public class HttpCon {
	
	/**
	 * Package-private so Get, in the same package, can reach the client directly.
	 */
	HttpClient httpClient;
	
	public HttpCon() {
		createHttpClient();
	}
	
	private void createHttpClient() {		
		httpClient = new HttpClient();
	}
	
	/**
	 * 在当前连接的线程范围内执行请求
	 * 
	 * @param func
	 * @return
	 * @throws LocException 
	 */
	public HttpResp send(final Call func) throws LocException {
		// The Call only sees this connection while doWith runs.
		return QueryScope.get().doWith(this,	new ThreadScope.Scope<HttpResp>() {

			@Override
			public HttpResp apply() {
				return func.apply();
			}
		});
		
	}
	
	
	/**
	 * Drops the client reference; requests sent after this have no client to use.
	 */
	public void release() {
		if(httpClient != null) {
			httpClient = null;
		}
	}

}
