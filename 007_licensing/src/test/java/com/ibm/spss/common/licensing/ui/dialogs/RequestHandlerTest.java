/*
 * Tests the request handler of the licensing dialogs by calling its browser callbacks directly,
 * with requests and responses from CefTestDoubles and a proxy browser whose page text is fixed.
 * Each test gets a new LicenseManager over an empty temporary folder and its own preferences node,
 * made before the test and removed after it, so that nothing one test stores is seen by the next.
 * The tests cover cancelling a POST whose body contains "ignore", the handler serving an HTML page
 * of its own for a URL other than the login page, and an answer from the license server whose
 * certificate does not verify.
 */
package com.ibm.spss.common.licensing.ui.dialogs;

import static org.cef.network.CefTestDoubles.request;
import static org.cef.network.CefTestDoubles.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefCallback;
import org.cef.callback.CefStringVisitor;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefResponse;
import org.cef.network.CefURLRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.spss.common.licensing.LicenseManager;
import com.ibm.spss.common.licensing.RecordingListener;
import com.ibm.spss.common.licensing.logging.NullLogger;
import com.ibm.spss.common.licensing.resources.LicensingResUtil;

/**
 * The JCEF request handler of the licensing dialogs, driven with test doubles of the browser
 * engine's objects (the engine itself is not run).
 */
public class RequestHandlerTest {

	/**
	 * The handler must leave this URL to the browser (getResourceHandler returns null), and the
	 * POSTs of the cancel test go to it.
	 */
	private static final String LOGIN_PAGE = "https://127.0.0.1/login";

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards; the manager keeps
	 * its files there.
	 */
	@Rule
	public TemporaryFolder tempDir = new TemporaryFolder();
	private Preferences prefs;
	private LicenseManager manager;
	private RequestHandler handler;

	@Before
	public void createHandler() {
		// A node of its own under the user root, which cleanUp deletes, so credentials stored
		// during one test never reach another.
		prefs = Preferences.userRoot().node("request-handler-test");
		manager = new LicenseManager(tempDir.getRoot(), "Product", "1.0", prefs, false);
		handler = new RequestHandler(null, manager);
	}

	@After
	public void cleanUp() throws Exception {
		// The logger is static, so the recording logger set by the certificate test would
		// otherwise go on collecting messages in later tests of the same JVM.
		LicenseManager.setLogger(new NullLogger());
		manager.shutdown();
		prefs.removeNode();
	}

	@Test
	public void postContainingIgnoreIsCancelled() throws Exception {
		// In JCEF, onBeforeBrowse returns true to cancel the navigation: the body "user=me" is let
		// through, while "user=ignore" is cancelled.
		assertFalse(handler.onBeforeBrowse(browser(""), null, request("POST", LOGIN_PAGE, "user=me"), true, false));
		assertTrue(handler.onBeforeBrowse(browser(""), null, request("POST", LOGIN_PAGE, "user=ignore"), true, false));
		// the user is told, in a message the test closes
		final List<Window> shown = new ArrayList<Window>();
		// The scan runs on the event thread, so it sees the windows shown there. Each showing
		// window is counted and disposed, so that no dialog stays open after the test; exactly one
		// is expected.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					shown.add(w);
					w.dispose();
				}
			}
		});
		assertEquals(1, shown.size());
	}

	@Test
	public void localPageIsServed() {
		assertNull(handler.getResourceHandler(browser(""), null, request("GET", LOGIN_PAGE, null)));
		CefResourceHandler resource = handler.getResourceHandler(browser(""), null, request("GET", "http://foo.bar/", null));
		// A one-element array, because the anonymous callback can change only an effectively final
		// local variable; it counts Continue calls.
		final int[] continued = {0};
		CefCallback callback = new CefCallback() {
			public void Continue() { continued[0]++; }
			public void cancel() { }
		};
		// true together with one Continue call means that the response is ready as soon as
		// processRequest returns.
		assertTrue(resource.processRequest(request("GET", "http://foo.bar/", null), callback));
		assertEquals(1, continued[0]);

		// The status starts at 0, so reading 200 afterwards shows that the handler set it.
		CefResponse response = response(0);
		IntRef length = new IntRef();
		resource.getResponseHeaders(response, length, new StringRef());
		assertEquals(200, response.getStatus());
		assertEquals("text/html", response.getMimeType());
		// Ten bytes more than the announced length, so that a single readResponse can hand over
		// the whole page.
		byte[] page = new byte[length.get() + 10];
		IntRef read = new IntRef();
		assertTrue(resource.readResponse(page, page.length, read, callback));
		assertEquals(length.get(), read.get());
		// In String.matches, "." does not match a line break, so this also requires the page to be
		// on one line.
		assertTrue(new String(page, 0, read.get()).matches("<html>.*</html>"));
		// A second read returns false because the whole page was handed over by the first.
		assertFalse(resource.readResponse(page, page.length, read, callback));
	}

	@Test
	public void refusalWithForgedCertificateOnA200PageIsRejected() throws Exception {
		final List<String> errors = new ArrayList<String>();
		LicenseManager.setLogger(new NullLogger() {
			@Override
			public void logError(String message) {
				errors.add(message);
			}
		});
		RecordingListener listener = new RecordingListener();
		manager.addLicenseManagerEventListener(listener);
		// The JSON is left without its closing brace so that a certificate field, or just "}", can
		// be appended.
		String refusal = "{\"apiVersion\":\"1\",\"responseType\":\"activate\",\"transactionID\":\"1\","
				+ "\"licenses\":[{\"feature\":\"x-base\",\"licensed\":false,\"status\":\"activationDenied\"}]";

		load("<html><body><pre>" + refusal + ",\"certificate\":\"MCwCFF8gAhRGb3JnZWQ=\"}</pre></body></html>");
		// The error list is the failure message, so a failed run shows what was logged instead.
		assertTrue(errors.toString(), errors.contains(LicensingResUtil.getString("IDS_ERROR_CERTIFICATE_INVALID")));
		assertTrue(listener.events.isEmpty());
		assertNull(prefs.node("credentials").get("json_object", null));

		// an answer without certificate is passed on and stored, and the store never reads as valid
		load(refusal + "}");
		assertEquals(1, listener.events.size());
		assertNull(manager.getCredentialsJSONFromRegistry());
	}

	/**
	 * Reports a successful 200 load of a POST to the license server URL, as JCEF would after the
	 * page arrives; the size passed is the character count of the text.
	 */
	private void load(String pageText) {
		handler.onResourceLoadComplete(browser(pageText), null, request("POST", LicenseManager.getLicenseServerURL(), "{}"), response(200),
				CefURLRequest.Status.UR_SUCCESS, pageText.length());
	}

	/**
	 * @return a browser whose page holds this text
	 */
	private static CefBrowser browser(final String pageText) {
		// Every method of the proxy returns null, so only CefBrowser methods that return an object
		// or nothing can be called on it; a primitive return type would fail when null is unboxed.
		return (CefBrowser) Proxy.newProxyInstance(CefBrowser.class.getClassLoader(), new Class<?>[] {CefBrowser.class}, (proxy, method, args) -> {
			// The visitor gets the page text at once, on the calling thread, so the handler has
			// read it before load returns.
			if (method.getName().equals("getText")) {
				((CefStringVisitor) args[0]).visit(pageText);
			}
			return null;
		});
	}
}
