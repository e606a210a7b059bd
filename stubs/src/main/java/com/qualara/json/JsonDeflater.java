// Stands in for the platform's JSON library (outside code): reads JSON text into JObject/JArray, parsing with jackson.
package com.qualara.json;

import java.io.IOException;
import java.io.Reader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonDeflater {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JObject deflateObject(Reader reader) throws IOException {
        JsonNode node = MAPPER.readTree(reader);
        if (node == null || !node.isObject()) {
            throw new IOException("JSON text is not an object");
        }
        return new JObject(node);
    }

    public JArray deflateArray(Reader reader) throws IOException {
        JsonNode node = MAPPER.readTree(reader);
        if (node == null || !node.isArray()) {
            throw new IOException("JSON text is not an array");
        }
        return new JArray(node);
    }
}
