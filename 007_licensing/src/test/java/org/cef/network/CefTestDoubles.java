/*
 * Builds JCEF request, post data and response objects for tests, without running the browser
 * engine. The request and post data return the values fixed when they were made and ignore every
 * setter. The response keeps only its status and MIME type, so a handler under test can fill them
 * in and the test can read them back.
 */
package org.cef.network;

import java.util.Map;
import java.util.Vector;

import org.cef.handler.CefLoadHandler.ErrorCode;

/**
 * Test doubles of JCEF's request, post data and response, which only classes of this package can
 * extend: they hold the values they are given, as the browser engine's objects would.
 */
public class CefTestDoubles {

	/**
	 * A null body gives a request without post data. Any other body becomes a single element
	 * holding its bytes in the platform's default charset.
	 */
	public static CefRequest request(final String method, final String url, final String body) {
		final CefPostData postData = (body == null) ? null : new CefPostData() {
			public void dispose() { }
			public boolean isReadOnly() { return true; }
			public int getElementCount() { return 1; }
			// Each call appends a new element over the same body bytes to the vector the caller
			// passes in.
			public void getElements(Vector<CefPostDataElement> elements) { elements.add(bytes(body.getBytes())); }
			// Elements can be neither removed nor added, so the body never changes.
			public boolean removeElement(CefPostDataElement element) { return false; }
			public boolean addElement(CefPostDataElement element) { return false; }
			public void removeElements() { }
		};
		return new CefRequest() {
			public void dispose() { }
			public long getIdentifier() { return 1; }
			public boolean isReadOnly() { return true; }
			public String getURL() { return url; }
			// The URL and method stay as given; setters like this one do nothing.
			public void setURL(String url) { }
			public String getMethod() { return method; }
			public void setMethod(String method) { }
			public void setReferrer(String url, ReferrerPolicy policy) { }
			public String getReferrerURL() { return null; }
			public ReferrerPolicy getReferrerPolicy() { return ReferrerPolicy.REFERRER_POLICY_DEFAULT; }
			public CefPostData getPostData() { return postData; }
			public void setPostData(CefPostData postData) { }
			public String getHeaderByName(String name) { return null; }
			public void setHeaderByName(String name, String value, boolean overwrite) { }
			public void getHeaderMap(Map<String, String> headers) { }
			public void setHeaderMap(Map<String, String> headers) { }
			public void set(String url, String method, CefPostData postData, Map<String, String> headers) { }
			public int getFlags() { return 0; }
			public void setFlags(int flags) { }
			public String getFirstPartyForCookies() { return null; }
			public void setFirstPartyForCookies(String url) { }
			// Every request presents itself as a main-frame load reached by a link.
			public ResourceType getResourceType() { return ResourceType.RT_MAIN_FRAME; }
			public TransitionType getTransitionType() { return TransitionType.TT_LINK; }
		};
	}

	private static CefPostDataElement bytes(final byte[] data) {
		return new CefPostDataElement() {
			public void dispose() { }
			public boolean isReadOnly() { return true; }
			public void setToEmpty() { }
			public void setToFile(String fileName) { }
			public void setToBytes(int size, byte[] bytes) { }
			public Type getType() { return Type.PDE_TYPE_BYTES; }
			public String getFile() { return null; }
			public int getBytesCount() { return data.length; }
			public int getBytes(int size, byte[] bytes) {
				// Copies from offset 0 on every call, at most size bytes. For example, size 4 over
				// 8 bytes copies the first 4 and returns 4, so the caller's array must hold at
				// least that many.
				System.arraycopy(data, 0, bytes, 0, Math.min(size, data.length));
				return Math.min(size, data.length);
			}
		};
	}

	public static CefResponse response(final int initialStatus) {
		return new CefResponse() {
			// The status starts as given, and the MIME type stays null until it is set.
			private int status = initialStatus;
			private String mimeType;

			public void dispose() { }
			public boolean isReadOnly() { return false; }
			// No error is ever reported, and setError is ignored.
			public ErrorCode getError() { return ErrorCode.ERR_NONE; }
			public void setError(ErrorCode error) { }
			public int getStatus() { return status; }
			public void setStatus(int status) { this.status = status; }
			public String getStatusText() { return null; }
			public void setStatusText(String text) { }
			public String getMimeType() { return mimeType; }
			public void setMimeType(String mimeType) { this.mimeType = mimeType; }
			// Headers are not kept: lookups give null and the maps stay empty.
			public String getHeaderByName(String name) { return null; }
			public void setHeaderByName(String name, String value, boolean overwrite) { }
			public void getHeaderMap(Map<String, String> headers) { }
			public void setHeaderMap(Map<String, String> headers) { }
		};
	}
}
