/*
 * Exercises LicenseManager's silent licence paths against a local HTTPS server that refuses every
 * licence request. The tests cover a check with no server and with one, the stored credentials and
 * trial state after a refused reactivate, a response carrying a forged certificate, the update
 * check and the repository post. The class rule and the before-class step make one key pair for
 * all tests and swap the JVM-wide HTTPS socket factory so the manager's connections trust it; the
 * after-class step puts the old factory back. Each test gets a fresh manager over a new temporary
 * folder and a preferences node that is removed afterwards.
 */
package com.ibm.spss.common.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.json.java.JSONObject;
import com.ibm.spss.common.licensing.LicenseInfo.LicenseStatus;
import com.ibm.spss.common.licensing.ProductUpdateInfo.PlatformType;
import com.ibm.spss.common.licensing.ProductUpdateInfo.UpdateStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The silent licence paths against the refusing licence-server stand-in: every check is refused.
 */
public class LicenseManagerRefusingServerTest {

	/**
	 * Created once per class; sslContext writes its keystore here and every test reuses the
	 * resulting context.
	 */
	@ClassRule
	public static TemporaryFolder keyFolder = new TemporaryFolder();
	@Rule
	public TemporaryFolder tempDir = new TemporaryFolder();

	/**
	 * The context that trusts the generated key, and the factory that was default before it, kept
	 * so restoreTrust can reinstall it.
	 */
	private static SSLContext ssl;
	private static SSLSocketFactory defaultSocketFactory;
	/**
	 * Set only by tests that start a server; cleanUp stops it when it is not null.
	 */
	private RefusingLicenseServer server;
	private Preferences prefs;
	private LicenseManager manager;

	@BeforeClass
	public static void trustTheStandIn() throws Exception {
		// keytool runs here, once for the whole class.
		ssl = RefusingLicenseServer.sslContext(keyFolder.getRoot());
		defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Replaces the factory for every HttpsURLConnection in this JVM, the manager's included,
		// so the server's self-made certificate is accepted.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	@AfterClass
	public static void restoreTrust() {
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
	}

	@Before
	public void createManager() throws Exception {
		// A fixed node name; cleanUp removes the node so no state carries from one test into the
		// next.
		prefs = Preferences.userRoot().node("licensing-test");
		manager = new LicenseManager(tempDir.getRoot(), "Product", "1.0", prefs, false);
	}

	@After
	public void cleanUp() throws Exception {
		if (server != null) {
			server.stop();
		}
		manager.shutdown();
		prefs.removeNode();
	}

	@Test
	public void silentCheckIsRefusedWhenTheServerIsUnreachableOrRefuses() throws Exception {
		// No server is running yet, so the check cannot connect and must return false without
		// leaving a temp file.
		assertFalse(manager.isBaseLicensedCheckSilent(null, "x-base", null));
		assertNull(LicenseManager.getTempFile(tempDir.getRoot(), false));

		// Runs once with a random certificate in each answer and once with no certificate; both
		// must be refused.
		for (boolean invalidCertificate : new boolean[] {true, false}) {
			server = new RefusingLicenseServer(ssl, invalidCertificate);
			assertFalse(manager.isBaseLicensedCheckSilent(null, "x-base", null));
			server.stop();
		}
		// The loop already stopped the last server, so clearing the field keeps cleanUp from
		// stopping it a second time.
		server = null;
		// a reachable server leaves the time records
		assertNotNull(prefs.node("severity").get("level1", null));
		assertNotNull(LicenseManager.getTempFile(tempDir.getRoot(), false));
	}

	@Test
	public void refusedFeatureHasNoStatusNoExpiryAndNothingToDeactivate() throws Exception {
		server = new RefusingLicenseServer(ssl, false);
		// getLicenseStatus sends a reactivate request; received then waits up to 10 s for it to
		// arrive.
		assertEquals(LicenseStatus.UNKNOWN, manager.getLicenseStatus("x-base"));
		assertTrue(server.received("reactivate"));
		assertNull(manager.getExpiryDate("x-base"));

		// the unsigned answer was stored, and never reads as valid
		assertNotNull(prefs.node("credentials").get("json_object", null));
		// The stored JSON exists but is not returned, so the manager has no valid credentials and
		// reports a trial.
		assertNull(manager.getCredentialsJSONFromRegistry());
		assertFalse(manager.hasActivationCredentialsInRegistry());
		assertTrue(manager.isTrialLicense());
		// A feature with no expiry date gives -1 days left.
		assertEquals(-1, manager.getLicensedDaysLeft("x-base"));

		assertFalse(manager.deactivateFeatures());
		// Releasing the activation removes the whole credentials node.
		manager.releaseLicensingActivation();
		assertFalse(prefs.nodeExists("credentials"));

		// RegisterClientIDsThread is an inner class, so it is created through the manager
		// instance; starting it makes the manager post debugSaveMachineIDInfo.
		LicenseManager.RegisterClientIDsThread register = manager.new RegisterClientIDsThread();
		register.start();
		assertTrue(server.received("debugSaveMachineIDInfo"));
		register.canTerminate();
	}

	@Test
	public void responseWithForgedCertificateIsIgnored() throws Exception {
		RecordingListener listener = new RecordingListener();
		manager.addLicenseManagerEventListener(listener);
		// A licensed activate answer with a forged certificate must be dropped: no listener event,
		// and nothing stored under credentials.
		manager.processReceivedJSONMsg(JSONObject.parse("{\"apiVersion\":\"1\",\"responseType\":\"activate\",\"transactionID\":\"1\","
				+ "\"licenses\":[{\"feature\":\"x-base\",\"licensed\":true,\"status\":\"licensed\"}],\"certificate\":\"MCwCFF8gAhRGb3JnZWQ=\"}"));
		assertTrue(listener.events.isEmpty());
		assertNull(prefs.node("credentials").get("json_object", null));
	}

	@Test
	public void updateCheckReturnsTheServersOptionalUpdate() throws Exception {
		server = new RefusingLicenseServer(ssl, false);
		// The server answers checkForUpdates with status optional, version 2.0, a build URL under
		// its base address and one history item.
		ProductUpdateInfo info = manager.getProductUpdateInfo("part", PlatformType.WIN64, "1.0", false);
		assertEquals(UpdateStatus.OPTIONAL, info.getUpdateStatus());
		assertEquals("2.0", info.getNewBuildVersion());
		assertEquals(RefusingLicenseServer.base() + "/build.bin", info.getFullBuildURL());
		assertEquals("Fixes", info.getUpdateHistory().get(0).getDescription());
	}

	@Test
	public void cloudantConnectorPostsWithBasicAuthentication() throws Exception {
		final List<String> received = new ArrayList<String>();
		// Port 0 lets the OS pick a free port, which is read back through getAddress().getPort().
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				received.add(exchange.getRequestMethod());
				received.add(exchange.getRequestHeaders().getFirst("Authorization"));
				received.add(new String(RefusingLicenseServer.readAll(exchange.getRequestBody()), "UTF-8"));
				// Status 201 with length -1 sends no response body.
				exchange.sendResponseHeaders(201, -1);
				exchange.close();
			}
		});
		receiver.start();
		try {
			Base64.Encoder base64 = Base64.getEncoder();
			// User and password are passed Base64-encoded; the received header must be Basic plus
			// the Base64 of user:pass.
			assertTrue(LicenseManager.CloudantConnector.postJSONToRepository("http://127.0.0.1:" + receiver.getAddress().getPort() + "/db",
					"{\"a\":1}", base64.encodeToString("user".getBytes()), base64.encodeToString("pass".getBytes())));
		} finally {
			// Stopped in finally so a failed post does not leave the port bound.
			receiver.stop(0);
		}
		assertEquals("POST", received.get(0));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes()), received.get(1));
		assertEquals("{\"a\":1}", received.get(2));
	}
}
