/*
 * Builds the whole request body in memory as a Jackson tree, then posts it in one synchronous HTTP
 * call. Connection or write failures are printed and turned into false rather than thrown. Between
 * calls the class keeps only the write key and the mapper, so each call opens and disconnects its
 * own connection.
 */
package com.ibm.spss.instrumentation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Posts events as one batch to the tracking service at {@link SegmentConstants#getEndpoint()}:
 * an identify message for the id, then one track message per event. The write key is the user
 * name of the basic authentication.
 */
public class SegmentSender {

	private final String writeKey;
	private final ObjectMapper mapper = new ObjectMapper();

	public SegmentSender(String writeKey) {
		this.writeKey = writeKey;
	}

	/**
	 * RETURN: true if the service accepted the batch
	 */
	public boolean sendRecordList(List<SegmentData> segmentDatas, String uniqueId) {
		ObjectNode body = mapper.createObjectNode();
		ArrayNode batch = body.putArray("batch");
		// Added before the loop, so an empty list still posts a batch holding just this identify
		// message.
		batch.addObject().put("type", "identify").put("userId", uniqueId);
		for (SegmentData segmentData : segmentDatas) {
			ObjectNode track = batch.addObject();
			track.put("type", "track").put("userId", uniqueId).put("event", segmentData.getEvent());
			// Epoch milliseconds become ISO-8601 UTC text; for example, 0 gives
			// 1970-01-01T00:00:00Z.
			track.put("timestamp", Instant.ofEpochMilli(segmentData.getTimestamp()).toString());
			ObjectNode properties = track.putObject("properties");
			for (Map.Entry<String, String> property : segmentData.getProperties().entrySet()) {
				properties.put(property.getKey(), property.getValue());
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SegmentConstants.getEndpoint()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// The trailing colon leaves the basic-auth password empty.
			String auth = Base64.getEncoder().encodeToString((writeKey + ":").getBytes(StandardCharsets.UTF_8));
			connection.setRequestProperty("Authorization", "Basic " + auth);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(mapper.writeValueAsBytes(body));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			// Only a 2xx status counts as accepted, so a 500 reply returns false.
			return status >= 200 && status < 300;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
