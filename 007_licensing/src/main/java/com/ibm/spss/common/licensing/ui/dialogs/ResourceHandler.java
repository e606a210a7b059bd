/*
 * Answers a request with a fixed, empty HTML page. processRequest resets the read offset and
 * continues at once; getResponseHeaders gives status 200, text/html and the page length;
 * readResponse copies the page out in chunks of at most bytesToRead. The offset is shared by the
 * calls on one instance.
 */
package com.ibm.spss.common.licensing.ui.dialogs;

import java.nio.charset.Charset;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * Serves a small fixed HTML page for the requests the RequestHandler answers itself.
 */
public class ResourceHandler extends CefResourceHandlerAdapter {

	private static final byte[] PAGE = "<html><head><title>Licensing</title></head><body></body></html>".getBytes(Charset.forName("UTF-8"));

	private int offset = 0;

	@Override
	public boolean processRequest(CefRequest request, CefCallback callback) {
		offset = 0;
		callback.Continue();
		return true;
	}

	@Override
	public void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl) {
		response.setMimeType("text/html");
		response.setStatus(200);
		responseLength.set(PAGE.length);
	}

	@Override
	public boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback) {
		// Example: with a 64-byte buffer each call copies up to 64 bytes; once the offset reaches
		// the page length, count is 0 and the response ends.
		int count = Math.min(bytesToRead, PAGE.length - offset);
		System.arraycopy(PAGE, offset, dataOut, 0, count);
		offset += count;
		bytesRead.set(count);
		// false ends the response
		return count > 0;
	}
}
