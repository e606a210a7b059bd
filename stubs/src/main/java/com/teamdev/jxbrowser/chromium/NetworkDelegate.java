// Stands in for the embedded browser engine's API (outside code, not served): is told of the network traffic of a browser.
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public interface NetworkDelegate {
	boolean onCanSetCookies(String url, List<Cookie> cookies);

	void onDataReceived(DataReceivedParams params);
}
