package com.qualara.esri.esriFile.mapservicesrestclient.api.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.esri.esriFile.mapservicesrestclient.api.QueryApi;
import com.qualara.esri.esriFile.mapservicesrestclient.api.QueryBundleApi;
import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;
import com.qualara.esri.esriFile.mapservicesrestclient.utils.EsriQueryUtils;
import com.qualara.esri.esriFile.parser.data.LayerData;
import com.qualara.esri.esriFile.parser.data.LayerMetaData;
import com.qualara.esri.esriFile.parser.data.ObjectIds;
import com.qualara.esri.esriFile.parser.data.ServicesMetaData;
import com.qualara.esri.i18n.Messages;

import java.util.Iterator;

/**
 * Parses the JSON from the client's QueryApi. Metadata and id queries that
 * EsriQueryUtils.isFailedQuery rejects raise EsriClientRequestException.
 */
public class EsriQueryBundleApi implements QueryBundleApi {

    private QueryApi queryApi;
    
    public EsriQueryBundleApi(EsriRemoteClient client) {
        this.queryApi = client.getQueryApi();
    }
    

    @Override
    public ServicesMetaData getServerMetaData() {
        String meta = queryApi.getServerMetaDataJson();
        if (EsriQueryUtils.isFailedQuery(meta)) {
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query map service metadata failure.");
        }
        return new ServicesMetaData().fromJsonString(meta);
    }
    
    @Override
    public LayerMetaData getLayerMetaData(int layer) {
        String meta = queryApi.getLayerMetaDataJson(layer);
        if (EsriQueryUtils.isFailedQuery(meta)) {
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query "+layer+" layer metadata failure.");
        }
        return new LayerMetaData().fromJsonString(meta);
    }
    
    @Override
    public LayerData getRecords(String idName, int layer, int start, int length) {
        String data = queryApi.getRecordsJson(idName, layer, start, length);
        if (EsriQueryUtils.isFailedQuery(data)) {
        }
        return new LayerData().fromJsonString(data);
    }
    
    @Override
    public ObjectIds getObjectIds(int layer) {
        String data = queryApi.getIdsJson(layer);
        if (EsriQueryUtils.isFailedQuery(data)) {
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query Object id failure for "+layer);
        }
        return new ObjectIds().fromJsonString(data);
    }
    
    /**
     * Pages through a layer by object id ranges; each next() requests ids in [i, i + len). A page
     * of 0 or less defaults to 10. For example, with page 0 and first id 1, the first request
     * covers ids 1 to 10.
     */
    @Override
    public Iterator<LayerData> getRecords(final int layer, int page) {
        
        // The count and the id list are both fetched once, before any page is requested.
        int recCount = queryApi.getRecCount(layer);
        final ObjectIds objectIds = new ObjectIds().fromJsonString(queryApi.getIdsJson(layer));
        final String idName = objectIds.getObjectIdFieldName();
        
        final int pagination = page <= 0 ? 10 : page;
        
        final int length = pagination;
        final Integer firstId = objectIds.getFistId();
        
        return new Iterator<LayerData>() {
            // The cursor starts at the first object id, not at zero, and iteration stops once it
            // reaches the record count.
            int i = firstId;
            @Override
            public boolean hasNext() {
                return ((i) < recCount);
            }

            @Override
            public LayerData next() {
                int len = length;
                // When the id list has an entry at index i + length, the range end is taken from
                // that id's value instead.
                if (objectIds.getObjectIds().size() > i + length){
                    len = ((Integer) objectIds.getObjectIds().get(i + length)).intValue() - i;
                }
                String meta = queryApi.getRecordsJson(idName, layer, i, len);
                i += len;
                return new LayerData().fromJsonString(meta);
            }

            @Override
            public void remove() {
                // Read-only iterator.
                throw new UnsupportedOperationException();
            }
        };
    }
}
