/*
 * Implements the map-services client over one HttpController built from the given context. The
 * query APIs it hands out fetch that controller back from this client for each request, and login
 * and logout do nothing.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

import com.qualara.esri.esriFile.mapservicesrestclient.api.impl.EsriQueryApi;
import com.qualara.esri.esriFile.mapservicesrestclient.api.impl.EsriQueryBundleApi;
import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;
import com.qualara.esri.esriFile.mapservicesrestclient.impl.HttpController;

import java.util.Locale;

public class EsriRemoteClient implements MapServicesClientApi {
    
    private Locale          locale;
    private HttpController  http;
    
    public EsriRemoteClient(ApiContext context) {
        locale = context.getLocale();
        http = new HttpController(context, this);
    }
    
    public Locale getLocale(){
        return locale;
    }
    
    public HttpController getHttpController(){
        return http;
    }
    
    @Override
    public QueryApi getQueryApi() {
        return new EsriQueryApi(this);
    }
    
    @Override
    public QueryBundleApi getQueryBundleApi() {
        return new EsriQueryBundleApi(this);
    }


    @Override
    public void login() throws EsriClientRequestException {}

    @Override
    public void logout() throws EsriClientRequestException {}

}
