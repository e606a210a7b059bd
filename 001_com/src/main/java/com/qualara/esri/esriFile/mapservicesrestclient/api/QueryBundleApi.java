/*
 * Declares the same queries returning parsed metadata, object ids and record data, plus an
 * iterator that fetches a layer's records page by page.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.api;

import com.qualara.esri.esriFile.parser.data.LayerData;
import com.qualara.esri.esriFile.parser.data.LayerMetaData;
import com.qualara.esri.esriFile.parser.data.ObjectIds;
import com.qualara.esri.esriFile.parser.data.ServicesMetaData;

import java.util.Iterator;

public interface QueryBundleApi {

    ServicesMetaData getServerMetaData();

    LayerMetaData getLayerMetaData(int layer);
    
    LayerData getRecords(String idName, int layer, int start, int length);

    ObjectIds getObjectIds(int layer);
    
    Iterator<LayerData> getRecords(int layer, int page);
}
