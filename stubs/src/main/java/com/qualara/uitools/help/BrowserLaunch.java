// Stands in for the desktop UI tools library (outside code): opens a link in the system's web browser.
package com.qualara.uitools.help;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLaunch {
	private static final BrowserLaunch INSTANCE = new BrowserLaunch();

	public static BrowserLaunch getBrowserLaunch() {
		return INSTANCE;
	}

	/**
	 * Opens the URL with the desktop's browser; where there is none, the URL is printed instead.
	 */
	public void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			// fall through to the printed URL
		}
		System.err.println("No browser to open " + url);
	}
}
