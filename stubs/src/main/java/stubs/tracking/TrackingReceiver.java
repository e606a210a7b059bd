/*
 * Stands in for the tracking web service that usage events are sent to (its batch call).
 * A local HTTP receiver on 127.0.0.1: it keeps each request body and answers with a set status.
 */
package stubs.tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingReceiver {

	public static final String PATH = "/v1/batch";

	private final HttpServer server;
	private final List<String> bodies = new CopyOnWriteArrayList<String>();
	private volatile int status = 200;

	/** Starts the receiver on 127.0.0.1 at the given port (0: a free one). */
	public TrackingReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(PATH, this::receive);
		server.start();
	}

	private void receive(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
		}
		int answer = status;
		if (answer == 200) {
			bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
		}
		byte[] reply = (answer == 200 ? "{\"success\":true}" : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** The URL of the batch call, for the endpoint setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The status of the next answers; a body is kept only when it is 200. */
	public void setStatus(int status) {
		this.status = status;
	}

	/** The bodies of the accepted batches, in order. */
	public List<String> getBodies() {
		return bodies;
	}

	public void stop() {
		server.stop(0);
	}
}
