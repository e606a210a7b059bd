/*
 * Runs EsriDataParser against a local map service stub serving one point layer, which writeLayer
 * puts as JSON into a class-wide temporary folder. The stub is started once before the tests and
 * stopped after all of them. Tests check the data model built from the layer's fields, the order
 * and values of every record, a record limit, and that asking the client for a layer the stub
 * lacks throws EsriClientRequestException.
 */
package com.qualara.esri.esriFile.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.Record;
import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;
import com.qualara.esri.esriFile.mapservicesrestclient.utils.EsriQueryUtils;
import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mapservice.MapServiceStub;

public class EsriDataParserTest {

    /** Ids of the layer's features: not contiguous, and beyond the feature count. */
    public static final int COUNT = 30;

    /**
     * Ids 5, 7, 9 up to 63 for i from 0 to 29: odd, with gaps, and mostly above COUNT, so ids and
     * positions never coincide.
     */
    public static int id(int i) {
        return 2 * i + 5;
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a non-String key a ClassCastException.
     */
    private static JSONObject obj(Object... keyValues) {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.put((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    /**
     * Writes the data file of a point layer in WGS84 whose feature i has the id id(i), NAME "p" + id,
     * DAY 2020-01-01 + i days (as epoch milliseconds), SCORE i / 2 and the point (i, -i).
     */
    public static File writeLayer(File dir) throws Exception {
        JSONArray fields = new JSONArray();
        fields.add(obj("name", "OBJECTID", "type", "esriFieldTypeOID", "alias", "OBJECTID"));
        fields.add(obj("name", "NAME", "type", "esriFieldTypeString", "alias", "Name"));
        fields.add(obj("name", "DAY", "type", "esriFieldTypeDate", "alias", "Day"));
        fields.add(obj("name", "SCORE", "type", "esriFieldTypeDouble", "alias", "Score"));
        JSONArray features = new JSONArray();
        for (int i = 0; i < COUNT; i++) {
            // DAY is a day count times 86400000 milliseconds per day; for i = 3 that is id 11,
            // NAME p11, day 18265, SCORE 1.5 and the point (3, -3).
            features.add(obj("attributes", obj("OBJECTID", id(i), "NAME", "p" + id(i), "DAY", (18262L + i) * 86400000L, "SCORE", i / 2.0),
                    "geometry", obj("x", i, "y", -i)));
        }
        // The extent spans x from 0 to 29 and y from -29 to 0, the range of the 30 points.
        JSONObject layer = obj("name", "places", "geometryType", "esriGeometryPoint", "objectIdField", "OBJECTID",
                "displayField", "NAME", "fields", fields, "features", features,
                "extent", obj("xmin", 0, "ymin", -29, "xmax", 29, "ymax", 0, "spatialReference", obj("wkid", 4326)));
        File file = new File(dir, "layer.json");
        Files.write(file.toPath(), layer.serialize().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static MapServiceStub service;

    @BeforeClass
    public static void start() throws Exception {
        // The layer file is written before the stub is built from it, and every test reads through
        // this one stub.
        service = new MapServiceStub(writeLayer(tmp.getRoot()), 0);
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    @Test
    public void readsEveryFeatureOfALayerOnceWithItsDataModel() {
        Properties config = new Properties();
        config.setProperty("sourceOrigin", service.getUrl());
        config.setProperty("layer", "0");
        config.setProperty("hasMetaHeader", "true");
        EsriDataParser parser = new EsriDataParser();
        // init gets null as its first argument; the service URL and layer come only from config.
        parser.init(null, config);
        List<String> names = new ArrayList<String>();
        List<Storage> storages = new ArrayList<Storage>();
        for (Field f : parser.getDataModel().getFields()) {
            names.add(f.getName());
            storages.add(f.getStorage());
        }
        // The geometry is appended as a last field named after the geometry type, stored as REAL,
        // while the OID type maps to INT and the date type to DATE.
        assertEquals(Arrays.asList("OBJECTID", "NAME", "DAY", "SCORE", "esriGeometryPoint"), names);
        assertEquals(Arrays.asList(Storage.INT, Storage.STRING, Storage.DATE, Storage.REAL, Storage.REAL), storages);
        // The WKID comes from the spatial reference in the layer's extent.
        assertEquals(Integer.valueOf(4326),
                parser.getDataModel().getFields().getField("esriGeometryPoint").getBaseFieldContent().getGeoElement().getWkid());
        assertEquals("OBJECTID", parser.getEsriJsonHeader().get("objectIdFieldName"));

        List<List<Object>> rows = new ArrayList<List<Object>>();
        while (parser.hasNext()) {
            Record r = parser.next();
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; i < r.getNumFields(); i++) {
                values.add(r.getField(i).getUnderlyingValue());
            }
            rows.add(values);
        }
        List<List<Object>> expected = new ArrayList<List<Object>>();
        for (int i = 0; i < COUNT; i++) {
            // Ids come back as Long, DAY as a double count of days (18262.0 + i, not
            // milliseconds), and the point as a list of two doubles.
            expected.add(Arrays.asList((long) id(i), "p" + id(i), 18262.0 + i, i / 2.0, Arrays.asList((double) i, (double) -i)));
        }
        assertEquals(expected, rows);
        // Progress reaches exactly 1.0 once every record has been read.
        assertEquals(1.0f, parser.getProgress(), 0);
    }

    @Test
    public void aRecordLimitGivesThatManyRecords() {
        Properties config = new Properties();
        config.setProperty("sourceOrigin", service.getUrl());
        config.setProperty("layer", "0");
        // A limit of 5 out of 30 features.
        config.setProperty("maxRecordsCount", "5");
        EsriDataParser parser = new EsriDataParser();
        parser.init(null, config);
        List<Object> ids = new ArrayList<Object>();
        while (parser.hasNext()) {
            ids.add(parser.next().getField(0).getUnderlyingValue());
        }
        // The first five ids in layer order: 5, 7, 9, 11 and 13.
        assertEquals(Arrays.asList((long) id(0), (long) id(1), (long) id(2), (long) id(3), (long) id(4)), ids);
    }

    @Test(expected = EsriClientRequestException.class)
    public void aLayerTheServiceDoesNotHaveIsAFailedQuery() {
        // The other tests read layer 0; asking the query API for the metadata of layer 3 must
        // throw.
        new EsriRemoteClient(EsriQueryUtils.createApiContext(service.getUrl(), 10, Locale.ROOT)).getQueryBundleApi().getLayerMetaData(3);
    }
}
