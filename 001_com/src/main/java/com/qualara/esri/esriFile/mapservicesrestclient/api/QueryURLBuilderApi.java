/*
 * Declares builders of the request URL for each query, addressed by layer number.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

public interface QueryURLBuilderApi {

    String getServerMetaData();

    String getLayerMetaData(int layer);

    String getRecordCount(int layer);

    String getRecordJson(String idName, int layer, int start, int length);

    String getIds(int layer);
}
