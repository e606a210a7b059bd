// Stands in for the embedded browser engine's API (outside code, not served): the delegate that accepts all cookies and ignores the data.
package com.teamdev.jxbrowser.chromium.swing;

import java.util.List;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;

public class DefaultNetworkDelegate implements NetworkDelegate {
	@Override
	public boolean onCanSetCookies(String url, List<Cookie> cookies) {
		return true;
	}

	@Override
	public void onDataReceived(DataReceivedParams params) {
	}
}
