/*
 * Answers each raw query by building its URL with EsriQueryURLBuilderApi from the controller's
 * ApiContext, sending a GET through the client's HttpController and decoding the response body as
 * UTF-8. Failures while reading or decoding the response are logged and turned into null, or -1
 * for the record count, instead of being thrown; errors from send itself are not caught here. A
 * new URL builder is made per call, so changes to the context's properties take effect on the next
 * request.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.esri.esriFile.mapservicesrestclient.api.QueryApi;
import com.qualara.esri.esriFile.mapservicesrestclient.impl.Get;
import com.qualara.esri.esriFile.mapservicesrestclient.impl.HttpController;
import com.qualara.esri.esriFile.mapservicesrestclient.impl.RestResponse;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;

public class EsriQueryApi implements QueryApi {
    
    private static final Logger log = Logger.getLogger(EsriQueryApi.class);
    
    private EsriRemoteClient    client;
    
    public EsriQueryApi(EsriRemoteClient client) {
        this.client = client;
    }
    
    @Override
    public String getServerMetaDataJson() {
        HttpController http = client.getHttpController();
        Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getServerMetaData());
        RestResponse resp = http.send(get);
        try {
            return new String(resp.getContent(), "UTF-8");
        } catch (Exception e) {
            log.error("Error on get Server Meta Data", e);
            return null;
        }
    }

    @Override
    public String getLayerMetaDataJson(int layer) {
        HttpController http = client.getHttpController();
        Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getLayerMetaData(layer));
        RestResponse resp = http.send(get);
        try {
            return new String(resp.getContent(), "UTF-8");
        } catch (Exception e) {
            log.error("Error on get Layer Meta Data", e);
            return null;
        }
    }
    
    /**
     * start and length bound object ids, not row offsets: the URL asks for ids from start up to
     * but excluding start + length.
     */
    @Override
    public String getRecordsJson(String idName, int layer, int start, int length) {
        HttpController http = client.getHttpController();
        Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getRecordJson(idName, layer, start, length));
        RestResponse resp = http.send(get);
        try {
            return new String(resp.getContent(), "UTF-8");
        } catch (Exception e) {
            log.error("Error on get Layer Json Records Data", e);
            return null;
        }
    }
    
    /**
     * Parses the body with JsonDeflater and reads its count member; an IOException from parsing
     * and any other exception both yield -1, so callers see the same value for every kind of
     * failure.
     */
    @Override
    public int getRecCount(int layer) {
        HttpController http = client.getHttpController();
        Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getRecordCount(layer));
        RestResponse resp = http.send(get);
        try {
            String json = new String(resp.getContent(), "UTF-8");
            StringReader reader = new StringReader(json);
            JsonDeflater jsonDeflater = new JsonDeflater();
            try {
                JObject jsonObject = jsonDeflater.deflateObject(reader);
                return jsonObject.getInt("count");
            } catch (IOException e) {
                log.error("Error on get rec count", e);
                return -1;
            }
            
        } catch (Exception e) {
            log.error("Error on get rec count", e);
            return -1;
        }
    }

    @Override
    public String getIdsJson(int layer) {
        HttpController http = client.getHttpController();
        Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getIds(layer));
        RestResponse resp = http.send(get);
        try {
            return new String(resp.getContent(), "UTF-8");
        } catch (Exception e) {
            log.error("Error on get Ids", e);
            return null;
        }
    }
}
