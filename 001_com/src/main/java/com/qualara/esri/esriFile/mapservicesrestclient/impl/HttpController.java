/*
 * Holds one Apache Commons HttpClient per instance, backed by a multi-threaded connection manager
 * and optionally routed through a proxy, together with the API context and the remote client that
 * requests run for. Request objects go through send, which binds the remote client to the calling
 * thread for the call, so code such as Get can look up the client and its controller. The query
 * URL comes from the context properties under the QUERYURL key.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.ApiContext;
import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.strings.StringUtils;
import com.qualara.utilities.thread.ThreadScope;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.log4j.Logger;

public class HttpController {

	private static final Logger log = Logger.getLogger(HttpController.class);

    private EsriRemoteClient esriRemoteClient;

    private HttpClient httpClient;

    /**
     * Only stored and reported here.
     */
    private boolean secureConnection;

    //cache some contextual data
    private ApiContext context;

    /**
     * Leaves context and client null, so getURL cannot be used and send binds a null client.
     */
    public HttpController() {
        createHttpClient();
    }

    public HttpController(ApiContext context, EsriRemoteClient esriRemoteClient) {
    	this.context = context;
        this.esriRemoteClient = esriRemoteClient;
        createHttpClient();
    }

    private void createHttpClient() {
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        httpClient = new HttpClient(connectionManager);
        setProxy(httpClient);
    }

    public void useSecureConnection(boolean secure) {
        this.secureConnection = secure;
    }

    public boolean isSecureConnection() {
        return secureConnection;
    }

    /**
     * Runs the call with this controller's remote client bound to the current thread.
     */
    public RestResponse send(final Call call) throws EsriClientRequestException {
        // The call's exception passes out unwrapped, since the overriding apply declares no
        // checked exception.
        return EsriClientScope.get().doWith(esriRemoteClient, new ThreadScope.Scope<RestResponse>() {

            @Override
            public RestResponse apply() {
                return call.apply();
            }

        });
    }

    /**
     * @return the url
     */
    public String getURL() {
        // Needs a context holding the QUERYURL property.
        return context.getProperties().getProperty(QueryContants.QUERYURL);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public ApiContext getApiContext() {
        return context;
    }

    /**
     * Returns null for a null array. For duplicate names the last value wins, because HashMap.put
     * overwrites, so two Set-Cookie headers leave only the second.
     */
    Map<String, String> extractHeaders(Header[] headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }

	/**
	 * Sets the configured proxy on the client if it can be reached.
	 */
	private void setProxy(HttpClient httpClient) {
		// get proxy info
		String proxyHost = Config.getString("as.proxy.host", System.getProperty("proxyHost"));
		// Config values take precedence, and the proxyHost and proxyPort system properties are the
		// fallback.
		String proxyPort = Config.getString("as.proxy.port", System.getProperty("proxyPort"));

		// Host and port must both be present, or the client connects directly.
		if (proxyHost != null && proxyPort != null) {
			try {
				// The proxy is only set when the port converts to an Integer.
				Integer p = StringUtils.toInt(proxyPort);
				if (p != null) {
					// Opening and closing a socket checks that the proxy accepts connections. If
					// this throws, the proxy is not set.
					Socket socket = new Socket(proxyHost, p.intValue());
					socket.close();
					httpClient.getHostConfiguration().setProxy(proxyHost, p.intValue());
				}
			} catch (Exception e) {
				// Logged at info level only, so construction still completes without a proxy.
				log.info("Error on using proxy", e);
			}
		}
	}
}
