/*
 * Builds and runs a single HTTP GET. The query string is added to the URI, headers are
 * URL-encoded, and the request goes through the HttpClient that HttpCon.send has bound to the
 * current thread. Status 200 and 201 are successes. Other statuses either give a response or raise
 * a LocException, and the connection is released on every path.
 */
package com.qualara.esri.esrimetastore.http;

import com.qualara.esri.i18n.Messages;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * GET请求实现类
 *  
 *
 */
public class Get implements Call {
	
	/**
	 * Base address; params are added to it when apply runs.
	 */
	private String uri;	
	
	/**
	 * Query text already in key=value form; null means no query part.
	 */
	private String params;
	
	/**
	 * Own copy of the caller's headers, so later changes to the caller's map do not reach this
	 * request.
	 */
	private Map<String, String> header = new HashMap<String, String>();
		
	/**
	 * Holds the request in progress only during apply; the finally block clears it.
	 */
	private GetMethod getMethod = null;
	
	/**
	 * 构造函数
	 * 
	 * @param uri
	 * @param header
	 * @param params
	 */
	public Get(String uri, Map<String, String> header, String params) {
		this.uri = uri;
		this.params = params;
		// A null header map throws NullPointerException here; the shorter constructors pass an
		// empty map instead.
		this.header.putAll(header);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param uri
	 */
	public Get(String uri) {
		this(uri, new HashMap<>(), null);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param uri
	 * @param header
	 */
	public Get(String uri, Map<String, String> header) {
		this(uri, header, null);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param uri
	 * @param params
	 */
	public Get(String uri, String params) {
		this(uri, new HashMap<>(), params);
	}

	@Override
	public HttpResp apply() throws LocException {
		try {
			// Reads the HttpCon that HttpCon.send placed in the thread scope, so apply is meant to
			// run inside send.
			HttpCon httpCon = QueryScope.get().getValue();
			
			String requestUri = uri;
			// Adds "?" only when needed: "svc" with "f=json" gives "svc?f=json", and "svc?" with
			// "f=json" gives the same.
			if(params != null) {
				if(requestUri.endsWith("?")) {
					requestUri += params;
				}else {
					requestUri += "?" + params;
				}
				
			}
			
			getMethod = new GetMethod(requestUri);
			if (!header.isEmpty()) {
				this.setHeaders(getMethod, header);
			}
			
			int status = httpCon.httpClient.executeMethod(getMethod);
			// For a failing status, a non-empty body with exactly the JSON content type is
			// returned as a normal response that keeps the error code. Any other non-empty body is
			// thrown with the body as its message. An empty body is thrown with the status number.
			if (status != HttpStatus.SC_OK && status != HttpStatus.SC_CREATED) {
				Map<String, String> extractHeaders = extractHeaders(getMethod.getResponseHeaders());
				String msg = getMethod.getResponseBodyAsString();
				
				if (msg != null && msg.length() != 0) {
					String contentType = extractHeaders == null ? null : extractHeaders.get("Content-Type");
					// The content type must match this whole string, ignoring case;
					// "application/json" alone falls through to the exception.
					if ("application/json; charset=utf-8".equalsIgnoreCase(contentType)) {
						return new HttpResp(getMethod.getStatusCode(), getMethod.getResponseBody(), extractHeaders);
					}else {
						throw new HttpException(msg);
					}
				}else {
					msg = "Http get request error : " + status;
					throw new HttpException(msg);					
				}
			}
			
			return new HttpResp(getMethod.getStatusCode(), getMethod.getResponseBody(),	extractHeaders(getMethod.getResponseHeaders()));
		} catch (HttpException e) {
			// HttpException is caught first because it is a subtype of IOException; each maps to
			// its own LocException message.
			throw new LocException(new LocMsg(Messages.OCCUR_HTTP_EXCEPTION, e));
		} catch (IOException e) {
			throw new LocException(new LocMsg(Messages.OCCUR_IO_EXCEPTION, e));
		}finally {
			// Releases the connection even after the early JSON return or a thrown exception, so
			// the pooled connection is not held.
			if(getMethod != null) {
				getMethod.releaseConnection();
				getMethod = null;
			}
		}
	}
	

	/**
	 * With repeated header names only the last value is kept; a null array gives null.
	 */
	private Map<String, String> extractHeaders(Header[] headers) {
		if (headers == null) {
			return null;
		}
		Map<String, String> respHeader = new HashMap<String, String>();
		for (Header header : headers) {
			respHeader.put(header.getName(), header.getValue());
		}
		return respHeader;
	}

	private void setHeaders(HttpMethod method, Map<String, String> header) {
		for (Map.Entry<String, String> item : header.entrySet()) {
			String headerValue = item.getValue();
			if (headerValue != null) {
				try {
					// Values are form-encoded, so "a b" is sent as "a+b"; null values go through
					// unchanged. UTF-8 is always supported, so the catch is never reached.
					headerValue = URLEncoder.encode(headerValue, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// do nothing
				}
			}
			method.addRequestHeader(item.getKey(), headerValue);
		}
	}

	

}
