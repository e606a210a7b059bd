// Stands in for the embedded browser engine's API (outside code, not served): the context of a browser, with its network service.
package com.teamdev.jxbrowser.chromium;

public class BrowserContext {
	private final NetworkService networkService = new NetworkService();

	public NetworkService getNetworkService() {
		return networkService;
	}
}
