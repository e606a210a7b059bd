/*
 * Defines a map-services client: session login and logout, plus access to raw JSON queries and to
 * queries parsed into data objects.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;

public interface MapServicesClientApi {

    void login() throws EsriClientRequestException;

    void logout() throws EsriClientRequestException;

    QueryApi getQueryApi();

    QueryBundleApi getQueryBundleApi();

}
