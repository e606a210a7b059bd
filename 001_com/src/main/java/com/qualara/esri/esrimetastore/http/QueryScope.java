/*
 * One shared thread-scoped slot holding the HttpCon that the current request uses.
 */
package com.qualara.esri.esrimetastore.http;

import com.qualara.utilities.thread.ThreadScope;

/**
 * HTTP请求线程本地数据
 *  
 *
 */
public class QueryScope extends ThreadScope<HttpCon> {
	
	private static final QueryScope THIS = new QueryScope();

	/**
	 * Private, so get() is the only way to obtain the scope.
	 */
	private QueryScope() {		
	}
	
	public static QueryScope get() {
		return THIS;
	}
	

}
