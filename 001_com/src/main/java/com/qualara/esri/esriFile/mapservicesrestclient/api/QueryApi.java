/*
 * Declares queries that return a map service's responses as raw JSON text, by layer number.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

public interface QueryApi {

    String getServerMetaDataJson();

    String getLayerMetaDataJson(int layer);

    int getRecCount(int layer);
    
    String getRecordsJson(String idName, int layer, int start, int length);

    String getIdsJson(int layer);
}
