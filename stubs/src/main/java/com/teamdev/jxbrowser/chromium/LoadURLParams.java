// Stands in for the embedded browser engine's API (outside code, not served): a URL to load, with POST data and extra headers.
package com.teamdev.jxbrowser.chromium;

public class LoadURLParams {
	private final String url;
	private final String postData;
	private final String extraHeaders;

	/**
	 * @param extraHeaders - "Name: value" lines, each ended by "\n"
	 */
	public LoadURLParams(String url, String postData, String extraHeaders) {
		this.url = url;
		this.postData = postData;
		this.extraHeaders = extraHeaders;
	}

	public String getURL() {
		return url;
	}

	public String getPostData() {
		return postData;
	}

	public String getExtraHeaders() {
		return extraHeaders;
	}
}
