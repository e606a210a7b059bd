// Stands in for the platform's JSON library (outside code): a parsed JSON object.
package com.qualara.json;

import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;

public class JObject {

    private final JsonNode node;

    JObject(JsonNode node) {
        this.node = node;
    }

    /** The integer under key; an IOException when there is none. */
    public int getInt(String key) throws IOException {
        JsonNode value = node.get(key);
        if (value == null || !value.canConvertToInt()) {
            throw new IOException("No integer under key " + key);
        }
        return value.asInt();
    }
}
