// Stands in for the embedded browser engine's API (outside code, not served): a plain stand-in that loads a URL
// over HTTP(S) (a POST when there is post data) on its own thread, and hands the answer to the network delegate there.
package com.teamdev.jxbrowser.chromium;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Browser {
	private final BrowserContext context = new BrowserContext();
	private final ThreadPoolExecutor loader = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Browser loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	public BrowserContext getContext() {
		return context;
	}

	/**
	 * Starts the load and returns at once; the answer reaches the network delegate on the loader thread.
	 * A load that fails delivers nothing.
	 */
	public void loadURL(final LoadURLParams params) {
		loader.execute(new Runnable() {
			@Override
			public void run() {
				load(params);
			}
		});
	}

	private void load(LoadURLParams params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params.getURL()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (params.getExtraHeaders() != null) {
				for (String header : params.getExtraHeaders().split("\n")) {
					int colon = header.indexOf(':');
					if (colon > 0) {
						connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
					}
				}
			}
			if (params.getPostData() != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(params.getPostData().getBytes(Charset.forName("UTF-8")));
				out.close();
			}
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					data.write(buffer, 0, n);
				}
				in.close();
			}
			String mimeType = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
			NetworkDelegate delegate = context.getNetworkService().getNetworkDelegate();
			if (delegate != null) {
				delegate.onDataReceived(new DataReceivedParams(params.getURL(), mimeType, data.toByteArray()));
			}
		} catch (IOException e) {
			// As in a browser, a page that cannot be loaded delivers no data.
		}
	}

	/**
	 * Drops the loads that have not started yet.
	 */
	public void stop() {
		// Loads run one at a time; the ones queued behind the current one are dropped.
		loader.getQueue().clear();
	}

	public void dispose() {
		loader.shutdownNow();
	}
}
