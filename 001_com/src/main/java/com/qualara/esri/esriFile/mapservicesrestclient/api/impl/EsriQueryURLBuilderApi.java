/*
 * Builds the GET URLs for a map service from the queryURL property of an ApiContext: service
 * metadata at the base URL, layer metadata at base/layer, and count, id and record queries at
 * base/layer/query. Every URL asks for pjson output, and the condition and operator text in where
 * clauses is URL-encoded as UTF-8.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.ApiContext;
import com.qualara.esri.esriFile.mapservicesrestclient.api.QueryURLBuilderApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class EsriQueryURLBuilderApi implements QueryURLBuilderApi {
    
    private static final Logger  log = Logger.getLogger(EsriQueryURLBuilderApi.class);
    private             ApiContext apiContext = null;
    
    public EsriQueryURLBuilderApi(ApiContext apiContext) {
        this.apiContext = apiContext;
    }
    
    /**
     * Uses the base URL with any trailing slash removed, so a queryURL ending in MapServer/ gives
     * MapServer?f=pjson.
     */
    @Override
    public String getServerMetaData() {
        StringBuilder sb = getUrlHost(false);
        sb.append("?").append("f").append("=").append("pjson");
        String url = sb.toString();
        log.debug("Server MetaData:" + url);
        return url;
    }

    @Override
    public String getLayerMetaData(int layer) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("?").append("f").append("=").append("pjson");
        String url = sb.toString();
        log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }
    
    /**
     * The where condition 1=1 matches every record; encoded it becomes 1%3D1.
     */
    @Override
    public String getRecordCount(int layer) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("/").append("query").append("?");
        sb.append("where").append("=").append(encodeURLParam("1=1")).append("&");
        sb.append("returnCountOnly").append("=").append("true").append("&");
        sb.append("f").append("=").append("pjson");
        String url = sb.toString();
        log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }
    
    /**
     * Example: idName OBJECTID, start 5, length 3 gives where=OBJECTID%3E%3D5+AND+OBJECTID%3C8,
     * selecting ids 5 to 7; outFields=* requests all attributes and geometry is included.
     */
    @Override
    public String getRecordJson(String idName, int layer, int start, int length) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("/").append("query").append("?");
        sb.append("where").append("=").append(idName).append(encodeURLParam(">=")).append(start).append(encodeURLParam(" AND ")).append(idName).append(encodeURLParam("<")).append(start + length).append("&");
        sb.append("outFields").append("=").append("*").append("&");
        sb.append("returnGeometry").append("=").append("true").append("&");
        sb.append("f").append("=").append("pjson");
        String url = sb.toString();
        log.debug("Layer " + layer + ",start:"  + start + ",length:" + length + ":" + url);
        return sb.toString();
    }
    
    @Override
    public String getIds(int layer) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("/").append("query").append("?");
        sb.append("where").append("=").append(encodeURLParam("1=1")).append("&");
        sb.append("returnIdsOnly").append("=").append("true").append("&");
        sb.append("f").append("=").append("pjson");
        String url = sb.toString();
        log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }
    
    /**
     * With slash true a trailing slash is added if absent; with slash false one is removed if
     * present; otherwise the URL is used as is. The queryURL property must be set before any
     * builder method runs.
     */
    private StringBuilder getUrlHost(boolean slash) {
        StringBuilder sb = new StringBuilder();
        String url = this.apiContext.getProperties().getProperty("queryURL");
        if (slash && !url.endsWith("/")){
            sb.append(url);
            sb.append("/");
        }else if (!slash && url.endsWith("/")){
            sb.append(url.substring(0, url.length() - 1));
        }else{
            sb.append(url);
        }
        
        return sb;
    }

    /**
     * Falls back to the raw text only if UTF-8 were unsupported, though the Java platform requires
     * every implementation to support it.
     */
    private String encodeURLParam(String p){
        try {
            return URLEncoder.encode(p, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return p;
        }
    }
}
