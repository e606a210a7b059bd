/*
 * Declares a single factory method that yields a map-services client API configured from a given
 * ApiContext.
 */
package com.qualara.esri.esriFile.mapservicesrestclient;

import com.qualara.esri.esriFile.mapservicesrestclient.api.ApiContext;
import com.qualara.esri.esriFile.mapservicesrestclient.api.MapServicesClientApi;

/**
 * 
 * Responsibility: API provider access.
 *
 */
public interface EsriClientApiProvider {

    MapServicesClientApi getMapServicesClientApi(ApiContext context);
}
