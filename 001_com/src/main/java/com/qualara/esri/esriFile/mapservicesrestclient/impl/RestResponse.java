/*
 * Holds the status, raw body bytes and header map exactly as passed. The references are stored
 * uncopied, so later changes to the array or map show through the getters.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import java.util.Map;

/**
 * Status, body and headers of one map-service answer.
 */
public class RestResponse {

    private int status;

    private byte[] content;

    private Map<String, String> headers;

    public RestResponse(int status, byte[] content, Map<String, String> headers) {
        this.status = status;
        this.content = content;
        this.headers = headers;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getContent() {
        return content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
