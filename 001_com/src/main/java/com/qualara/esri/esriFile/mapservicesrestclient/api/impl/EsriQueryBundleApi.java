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
import java.util.List;

/**
 * Parses the JSON from the client's QueryApi. Metadata, id and record queries that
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
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query records failure for "+layer);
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
     * Pages through a layer by its object ids, in ascending order; each next() requests the ids
     * [ids[k], ids[k + n - 1] + 1) of the next n ids, so gaps in the ids lose no record. A page of
     * 0 or less defaults to 10.
     */
    @Override
    public Iterator<LayerData> getRecords(final int layer, int page) {
        
        // The id list is fetched once, before any page is requested.
        final ObjectIds objectIds = getObjectIds(layer);
        final String idName = objectIds.getObjectIdFieldName();
        final List<Integer> ids = objectIds.getObjectIds();
        
        final int pagination = page <= 0 ? 10 : page;
        
        return new Iterator<LayerData>() {
            // index into the id list of the first id of the next page
            int k = 0;
            @Override
            public boolean hasNext() {
                return k < ids.size();
            }

            @Override
            public LayerData next() {
                int last = Math.min(k + pagination, ids.size()) - 1;
                int start = ids.get(k);
                LayerData data = getRecords(idName, layer, start, ids.get(last) + 1 - start);
                k = last + 1;
                return data;
            }

            @Override
            public void remove() {
                // Read-only iterator.
                throw new UnsupportedOperationException();
            }
        };
    }
}
