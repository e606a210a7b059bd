// Stands in for the com.ibm.json.java library (outside code): a JSON object as a map, parsed and written with jackson.
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses JSON object text: integers become Long, decimals Double, and nested objects and
     * arrays JSONObject and JSONArray. Text that is not one whole object gives an IOException.
     */
    public static JSONObject parse(String json) throws IOException {
        JsonNode node = MAPPER.readTree(json);
        if (node == null || !node.isObject()) {
            throw new IOException("JSON text is not an object");
        }
        return (JSONObject) toJava(node);
    }

    static Object toJava(JsonNode node) {
        if (node.isObject()) {
            JSONObject obj = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                obj.put(e.getKey(), toJava(e.getValue()));
            }
            return obj;
        }
        if (node.isArray()) {
            JSONArray arr = new JSONArray(node.size());
            for (JsonNode element : node) {
                arr.add(toJava(element));
            }
            return arr;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.asDouble();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        return node.isNull() ? null : node.asText();
    }

    public String serialize() throws IOException {
        return MAPPER.writeValueAsString(this);
    }

    @Override
    public String toString() {
        try {
            return serialize();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
