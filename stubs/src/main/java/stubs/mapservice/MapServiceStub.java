/*
 * Stands in for a map service (a MapServer REST endpoint) that the geo reader queries.
 * A local HTTP server on 127.0.0.1 that serves one layer (id 0) from a JSON data file: the layer's
 * "name", "geometryType", "objectIdField", "displayField", "fields", "extent" and its "features"
 * (each with "attributes" and "geometry"). It answers the service and layer metadata and the
 * layer's queries (count, ids, features) from that data, filtered by the where clause.
 */
package stubs.mapservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapServiceStub {

	public static final String PATH = "/arcgis/rest/services/layer/MapServer";

	/** "1=1", or "ID>=a AND ID<b" as the reader sends it. */
	private static final Pattern RANGE = Pattern.compile("(\\w+)>=(-?\\d+) AND (\\w+)<(-?\\d+)", Pattern.CASE_INSENSITIVE);

	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode layer;
	private final HttpServer server;

	/** Starts the service on 127.0.0.1 at the given port (0: a free one), serving the layer in dataFile. */
	public MapServiceStub(File dataFile, int port) throws IOException {
		layer = mapper.readTree(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	/** The URL of the map service, for the reader's sourceOrigin. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String rest = exchange.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		JsonNode reply;
		if (rest.isEmpty() || rest.equals("/")) {
			ObjectNode meta = mapper.createObjectNode();
			meta.putArray("layers").addObject().put("id", 0).put("name", layer.path("name").asText());
			reply = meta;
		} else if (rest.equals("/0")) {
			reply = layerMetaData();
		} else if (rest.equals("/0/query")) {
			reply = query(params);
		} else {
			reply = error(400, "Invalid or missing input parameters: " + rest);
		}
		byte[] body = mapper.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private ObjectNode layerMetaData() {
		ObjectNode meta = mapper.createObjectNode();
		meta.put("id", 0);
		for (String key : new String[] { "name", "geometryType", "displayField", "extent", "fields" }) {
			if (layer.has(key)) {
				meta.set(key, layer.get(key));
			}
		}
		return meta;
	}

	private JsonNode query(Map<String, String> params) {
		String idField = layer.path("objectIdField").asText("OBJECTID");
		String where = params.getOrDefault("where", "1=1").trim();
		Matcher range = RANGE.matcher(where);
		long from = Long.MIN_VALUE;
		long to = Long.MAX_VALUE;
		if (range.matches() && range.group(1).equalsIgnoreCase(idField) && range.group(3).equalsIgnoreCase(idField)) {
			from = Long.parseLong(range.group(2));
			to = Long.parseLong(range.group(4));
		} else if (!where.equals("1=1")) {
			return error(400, "Unable to complete operation: unsupported where clause " + where);
		}
		ArrayNode features = mapper.createArrayNode();
		ArrayNode ids = mapper.createArrayNode();
		for (JsonNode feature : layer.path("features")) {
			long id = feature.path("attributes").path(idField).asLong();
			if (id >= from && id < to) {
				features.add(feature);
				ids.add(id);
			}
		}
		ObjectNode reply = mapper.createObjectNode();
		if ("true".equals(params.get("returnCountOnly"))) {
			reply.put("count", features.size());
		} else if ("true".equals(params.get("returnIdsOnly"))) {
			reply.put("objectIdFieldName", idField);
			reply.set("objectIds", ids);
		} else {
			reply.put("geometryType", layer.path("geometryType").asText());
			reply.set("spatialReference", layer.path("extent").path("spatialReference"));
			reply.set("fields", layer.path("fields"));
			reply.set("features", features);
		}
		return reply;
	}

	private ObjectNode error(int code, String message) {
		ObjectNode reply = mapper.createObjectNode();
		reply.putObject("error").put("code", code).put("message", message);
		return reply;
	}

	private static Map<String, String> params(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
				}
			}
		}
		return params;
	}
}
