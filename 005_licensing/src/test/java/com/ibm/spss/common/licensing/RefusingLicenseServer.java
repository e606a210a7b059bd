package com.ibm.spss.common.licensing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The licence-server stand-in of the tests: an HTTPS server on 127.0.0.1, at the address the
 * build gives in SPSS_USE_DEV_LICENSE_SERVER, that refuses every licence request (notLicensed,
 * activationDenied) with an invalid certificate or none, answers an update check with an
 * optional update (or with the status set in updateStatus), and a GET, such as the update's
 * build.bin, with the two bytes "ok". It records the requests it receives.
 */
public class RefusingLicenseServer {

	/**
	 * Every parsed POST body, in arrival order; received polls the list from the test thread while
	 * the handler thread appends to it.
	 */
	final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
	/**
	 * When true, every answer carries 46 random bytes as a Base64 certificate field; when false,
	 * it carries no certificate field.
	 */
	private final boolean invalidCertificate;
	/**
	 * The status put in every checkForUpdates answer; volatile, so a change made by the test is
	 * seen by the handler thread.
	 */
	volatile String updateStatus = "optional";
	private final HttpsServer server;

	/**
	 * The README's example: a licence check of feature x-base against this stand-in, which is refused.
	 */
	public static void main(String[] args) throws Exception {
		// The keystore and the manager's folder share one fresh temp directory.
		File folder = Files.createTempDirectory("licensing").toFile();
		SSLContext context = sslContext(folder);
		// The manager's HTTPS connections use the default factory, so this makes them trust the
		// new key.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		RefusingLicenseServer server = new RefusingLicenseServer(context, true);
		LicenseManager manager = new LicenseManager(folder, "Product", "1.0", Preferences.userRoot().node("licensing-example"), false);
		System.out.println("x-base licensed: " + manager.isBaseLicensedCheckSilent(null, "x-base", null));
		manager.shutdown();
		server.stop();
	}

	/**
	 * Reads the variable on every call; URI.create throws NullPointerException if it is unset.
	 */
	static URI base() {
		return URI.create(System.getenv("SPSS_USE_DEV_LICENSE_SERVER"));
	}

	/**
	 * @return a context with a key for 127.0.0.1 made with keytool now, trusting that key alone
	 */
	static SSLContext sslContext(File folder) throws Exception {
		File store = new File(folder, "license-server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start();
		// Waits for keytool to finish before the file is read; inheritIO puts its output in the
		// test log.
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust manager is built from the same keystore, so the context trusts exactly this
		// one self-signed certificate.
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// null lets the provider pick its default random source.
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	RefusingLicenseServer(SSLContext context, boolean invalidCertificate) throws IOException {
		this.invalidCertificate = invalidCertificate;
		// Only the port of base() is used; the host is always 127.0.0.1. Backlog 0 takes the
		// system default.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", base().getPort()), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "ok".getBytes("UTF-8");
				String type = "text/plain";
				// Only a POST is parsed and answered as JSON; every other method gets "ok" as
				// text/plain.
				if ("POST".equals(exchange.getRequestMethod())) {
					JSONObject request = JSONObject.parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
					requests.add(request);
					body = answer(request).serialize().getBytes("UTF-8");
					type = "application/json; charset=UTF-8";
				}
				exchange.getResponseHeaders().set("Content-Type", type);
				// The content length is the exact body size, so the client reads a fixed-length
				// response.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	/**
	 * Copies until read returns zero or less (-1 at end of stream); the stream is not closed here.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Copies the request type as responseType and copies transactionID unchanged from the request.
	 */
	private JSONObject answer(JSONObject request) {
		String requestType = (String) request.get("requestType");
		JSONObject answer = new JSONObject();
		answer.put("apiVersion", "1");
		answer.put("responseType", requestType);
		answer.put("transactionID", request.get("transactionID"));
		// Example: with updateStatus "optional" the answer has status optional, newBuildVersion
		// 2.0, fullBuildURL base() + "/build.bin", size 1 and one history item for 2.0.
		if ("checkForUpdates".equals(requestType)) {
			answer.put("status", updateStatus);
			answer.put("newBuildVersion", "2.0");
			answer.put("fullBuildURL", base() + "/build.bin");
			answer.put("fullBuildSizeMiBi", 1L);
			JSONObject item = new JSONObject();
			item.put("buildVersion", "2.0");
			item.put("status", "optional");
			item.put("description", "Fixes");
			JSONArray history = new JSONArray();
			history.add(item);
			answer.put("history", history);
		} else {
			JSONArray licenses = new JSONArray();
			JSONArray features = (JSONArray) request.get("features");
			// A request without a features array gets an empty licenses array.
			for (Object feature : (features == null) ? new JSONArray() : features) {
				JSONObject license = new JSONObject();
				license.put("feature", feature);
				license.put("licensed", false);
				// An activate request is answered activationDenied; every other type, reactivate
				// for instance, gets notLicensed.
				license.put("status", "activate".equals(requestType) ? "activationDenied" : "notLicensed");
				licenses.add(license);
			}
			answer.put("licenses", licenses);
		}
		if (invalidCertificate) {
			// A new random signature for each answer.
			byte[] signature = new byte[46];
			new Random().nextBytes(signature);
			answer.put("certificate", Base64.getEncoder().encodeToString(signature));
		}
		return answer;
	}

	/**
	 * @return true once a request of this type has arrived, waiting at most 10 s
	 */
	boolean received(String requestType) throws InterruptedException {
		// 200 rounds of 50 ms make the 10 s limit; the list is scanned again each round, so
		// requests that arrive meanwhile count.
		for (int i = 0; i < 200; i++) {
			for (JSONObject request : requests) {
				if (requestType.equals(request.get("requestType"))) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	void stop() {
		// A delay of 0 stops at once, so the port is free for the next server within the same
		// test.
		server.stop(0);
	}
}
