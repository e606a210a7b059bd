// Stands in for the com.ibm.json.java library (outside code): a JSON array as a list, written with jackson.
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public JSONArray() {
    }

    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }

    public String serialize() throws IOException {
        return JSONObject.MAPPER.writeValueAsString(this);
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
