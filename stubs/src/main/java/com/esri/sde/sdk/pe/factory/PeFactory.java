// Stands in for the vendor projection engine (outside code, not on Maven Central): a small catalogue of
// coordinate systems (well-known text and area of use by code).
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeGCSExtent;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeMetadata;
import com.esri.sde.sdk.pe.engine.PeProjcs;

import java.util.LinkedHashMap;
import java.util.Map;

public class PeFactory {

    private static final String DEGREE = "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
    private static final String WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
            + DEGREE;

    /** code -> { well-known text, area of use as west, south, east, north longitude/latitude } */
    static final Map<Integer, Object[]> CATALOGUE = new LinkedHashMap<Integer, Object[]>();

    static {
        add(4326, WGS84, -180, -90, 180, 90);
        add(4269, "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],"
                + DEGREE, -172.54, 14.92, -47.74, 86.46);
        add(4258, "GEOGCS[\"GCS_ETRS_1989\",DATUM[\"D_ETRS_1989\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],"
                + DEGREE, -16.1, 32.88, 40.18, 84.73);
        add(3857, "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\"," + WGS84
                + ",PROJECTION[\"Mercator_Auxiliary_Sphere\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Standard_Parallel_1\",0.0],PARAMETER[\"Auxiliary_Sphere_Type\",0.0],"
                + "UNIT[\"Meter\",1.0]]", -180, -85.06, 180, 85.06);
        add(32633, "PROJCS[\"WGS_1984_UTM_Zone_33N\"," + WGS84
                + ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",15.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],"
                + "UNIT[\"Meter\",1.0]]", 12, 0, 18, 84);
    }

    private static void add(int code, String wkt, double west, double south, double east, double north) {
        CATALOGUE.put(code, new Object[] { wkt, new PeGCSExtent(west, south, east, north) });
    }

    /** The geographic coordinate system of the code, or null when the catalogue has none. */
    public static PeGeogcs geogcs(int code) {
        String wkt = wkt(code, "GEOGCS");
        return wkt == null ? null : new PeGeogcs(code, wkt);
    }

    /** The projected coordinate system of the code, or null when the catalogue has none. */
    public static PeProjcs projcs(int code) {
        String wkt = wkt(code, "PROJCS");
        return wkt == null ? null : new PeProjcs(code, wkt);
    }

    public static PeMetadata metadata(int type, int code) {
        Object[] entry = CATALOGUE.get(code);
        return entry == null ? null : new PeMetadata((PeGCSExtent) entry[1]);
    }

    private static String wkt(int code, String keyword) {
        Object[] entry = CATALOGUE.get(code);
        return entry != null && ((String) entry[0]).startsWith(keyword) ? (String) entry[0] : null;
    }
}
