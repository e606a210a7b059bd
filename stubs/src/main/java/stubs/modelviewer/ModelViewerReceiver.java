/*
 * Stands in for the model-viewer web service that turns a model specification (PMML or a JSON model, with an
 * optional StatXML) into visualization HTML (its canvas call).
 * A local HTTP receiver on 127.0.0.1: it checks the Authorization header against its token (else 401), decodes the
 * base64 data URIs of the inputs and parses them (else 400), answers 204 when no input holds a model, and otherwise
 * 200 with a small HTML page naming each model element, its function and its mining fields.
 */
package stubs.modelviewer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class ModelViewerReceiver {

	public static final String PATH = "/mdlvr/visualizationsByModelSpecificationForCanvasEx";

	private static final String DATA_URI = "data:application/xml;base64,";
	private static final List<String> NOT_MODELS = Arrays.asList("Header", "DataDictionary",
			"TransformationDictionary", "MiningBuildTask", "Extension");

	private final HttpServer server;
	private final String token;

	/** Starts the receiver on 127.0.0.1 at the given port (0: a free one); it accepts only the given token. */
	public ModelViewerReceiver(int port, String token) throws IOException {
		this.token = token;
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
		int status;
		String html = null;
		if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			status = 401;
		} else {
			try {
				html = render(new ObjectMapper().readTree(body.toByteArray()));
				status = html == null ? 204 : 200;
			} catch (Exception e) {
				status = 400;
			}
		}
		byte[] reply = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** The page for a model specification, or null when none of its inputs holds a model. */
	private static String render(JsonNode request) throws Exception {
		String style = request.path("globalFormatOptions").path("style").asText();
		StringBuilder models = new StringBuilder();
		for (JsonNode input : request.path("modelSpecification").path("inputs")) {
			String uri = input.path("uri").asText();
			if (!uri.startsWith(DATA_URI)) {
				throw new IllegalArgumentException("not a data URI");
			}
			byte[] content = Base64.getDecoder().decode(uri.substring(DATA_URI.length()));
			String type = input.path("type").asText();
			if (type.equals("moksha_json")) {
				new ObjectMapper().readTree(content).fieldNames().forEachRemaining(
						name -> models.append("<section><h2>").append(name).append("</h2></section>"));
			} else {
				Element root = parseXml(content).getDocumentElement();
				if (type.equals("pmml")) {
					renderPmml(root, models);
				} else if (!type.equals("statxml")) {
					throw new IllegalArgumentException("unknown input type " + type);
				}
			}
		}
		if (models.length() == 0) {
			return null;
		}
		return "<!DOCTYPE HTML><html><head><title>Model</title></head><body class=\"" + style + "\">" + models
				+ "</body></html>";
	}

	private static void renderPmml(Element pmml, StringBuilder out) {
		if (!pmml.getLocalName().equals("PMML")) {
			throw new IllegalArgumentException("not PMML");
		}
		for (Node n = pmml.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !NOT_MODELS.contains(n.getLocalName())) {
				Element model = (Element) n;
				out.append("<section><h2>").append(model.getLocalName()).append(' ')
						.append(model.getAttribute("functionName")).append("</h2><ul>");
				for (Node f = model.getElementsByTagNameNS("*", "MiningField").item(0); f != null;
						f = f.getNextSibling()) {
					if (f instanceof Element) {
						Element field = (Element) f;
						String usage = field.getAttribute("usageType");
						out.append("<li>").append(field.getAttribute("name")).append(" (")
								.append(usage.isEmpty() ? "active" : usage).append(")</li>");
					}
				}
				out.append("</ul></section>");
			}
		}
	}

	private static Document parseXml(byte[] content) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(content));
	}

	/** The root URL to give the model viewer call. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
