// Stands in for the embedded browser engine's API (outside code, not served): holds the network delegate of a browser context.
package com.teamdev.jxbrowser.chromium;

public class NetworkService {
	private volatile NetworkDelegate networkDelegate;

	public void setNetworkDelegate(NetworkDelegate networkDelegate) {
		this.networkDelegate = networkDelegate;
	}

	public NetworkDelegate getNetworkDelegate() {
		return networkDelegate;
	}
}
