/*
 * Performs an HTTP GET for a map-service request. It reads the remote client bound to the current
 * thread, asks that client's controller to build the URL, and runs the method through the
 * controller. It expects to run inside HttpController.send, which binds that client. Failures come
 * out as EsriClientRequestException.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;
import com.qualara.esri.i18n.Messages;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

public class Get extends MethodBase {

    /**
     * Kept in a field so the finally block can release it.
     */
    private GetMethod method = null;

    public Get(String uri, Map<String,String> header, String params) {
        super(uri, header, params);
    }

    public Get(String uri, Map<String, String> headers) {
        super(uri, headers, null);
    }

    public Get(String uri) {
        super(uri, null, null);
    }

    @Override
    public RestResponse apply() throws EsriClientRequestException {
        HttpController controller = null;
        // Declared outside the try so the access-failure message can include the URL. It is still
        // null if the failure came before makeURL returned.
        String uri = null;
        try {
            EsriRemoteClient client = EsriClientScope.get().getValue();
            controller = client.getHttpController();
            uri = makeURL(controller);
            method = new GetMethod(uri);
            method.setRequestHeader("Connection", "keep-alive");
            return executeMethod(method, controller);
        } catch (HttpException httpException) {
            // Protocol-level HTTP failures are reported as the service being unreachable, with the
            // URL as parameter.
            throw new EsriClientRequestException(Messages.MAP_SERVICE_CANNOT_ACCESS, httpException, uri);
        } catch (Exception e) {
            // Any other failure, including one from makeURL or executeMethod, becomes a query
            // failure carrying the original's localized text.
            throw new EsriClientRequestException(new LocMsg(Messages.MAP_SERVICE_QUERY_FAILED, e.getLocalizedMessage()), e);
        } finally {
            // Runs on success too, after executeMethod has produced the response.
            release(method);
        }
    }
}
