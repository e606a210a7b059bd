package com.qualara.esri.esrimetastore.http;

import java.util.Map;

/**
 * Status, body and headers of one HTTP answer.
 */
public class HttpResp {

	private int status;

	private byte[] content;

	private Map<String, String> headers;

	public HttpResp(int status, byte[] content, Map<String, String> headers) {
		this.status = status;
		this.content = content;
		this.headers = headers;
	}

	public int getStatus() {
		return status;
	}

	public byte[] getContent() {
		return content;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
