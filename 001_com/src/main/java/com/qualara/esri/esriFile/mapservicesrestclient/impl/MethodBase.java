package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Common part of the HTTP methods: the URL from the controller's query URL, the request headers,
 * and running the method on the controller's client.
 */
public abstract class MethodBase implements Call {

    protected String uri;

    protected Map<String, String> headers;

    protected String params;

    public MethodBase(String uri, Map<String, String> headers, String params) {
        this.uri = uri;
        this.headers = headers;
        this.params = params;
    }

    /**
     * An absolute uri is used as it is; any other is taken relative to the query URL. Params are
     * appended as the query string.
     */
    protected String makeURL(HttpController controller) {
        String url = uri.startsWith("http://") || uri.startsWith("https://") ? uri : controller.getURL() + uri;
        if (params != null) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        return url;
    }

    /**
     * A status other than 2xx is an HttpException, unless the service answered with a JSON body
     * (its error message), which is returned for the caller to read.
     */
    protected RestResponse executeMethod(HttpMethod method, HttpController controller) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                method.setRequestHeader(header.getKey(), header.getValue());
            }
        }
        int status = controller.getHttpClient().executeMethod(method);
        byte[] body = method.getResponseBody();
        Map<String, String> respHeaders = controller.extractHeaders(method.getResponseHeaders());
        if (status / 100 != 2) {
            Header type = method.getResponseHeader("Content-Type");
            if (body == null || body.length == 0 || type == null || !type.getValue().toLowerCase().contains("json")) {
                throw new HttpException("HTTP status " + status + " for " + method.getURI());
            }
        }
        return new RestResponse(status, body, respHeaders);
    }

    protected void release(HttpMethod method) {
        if (method != null) {
            method.releaseConnection();
        }
    }
}
