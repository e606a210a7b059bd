// Stands in for the embedded browser engine's API (outside code, not served): data received for a URL.
package com.teamdev.jxbrowser.chromium;

public class DataReceivedParams {
	private final String url;
	private final String mimeType;
	private final byte[] data;

	public DataReceivedParams(String url, String mimeType, byte[] data) {
		this.url = url;
		this.mimeType = mimeType;
		this.data = data;
	}

	public String getURL() {
		return url;
	}

	/**
	 * @return the MIME type without parameters such as ";charset=UTF-8"
	 */
	public String getMimeType() {
		return mimeType;
	}

	public byte[] getData() {
		return data;
	}
}
