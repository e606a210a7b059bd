// Stands in for the platform's JSON library (outside code): a parsed JSON array.
package com.qualara.json;

import com.fasterxml.jackson.databind.JsonNode;

public class JArray {

    private final JsonNode node;

    JArray(JsonNode node) {
        this.node = node;
    }

    public int getSize() {
        return node.size();
    }

    /** A text element as its text; any other element as its JSON text. */
    public String getString(int i) {
        JsonNode element = node.get(i);
        return element.isTextual() ? element.asText() : element.toString();
    }
}
