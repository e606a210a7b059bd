/*
 * Queries CoordinateSearcherImpl by well-known id, by WKT text and by coordinate-system name,
 * checking names, the projected flag, envelope corners and metadata for one geographic and one
 * projected system, and how unmatched text and an unknown id are answered.
 */
package com.qualara.esri.esrimetastore.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.qualara.esri.helpers.CoordinateSystemHelper;
import com.qualara.esri.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.esri.shapefile.parser.ShapefileFixture;

import java.util.Arrays;

import org.junit.Test;

public class CoordinateSearcherImplTest {

    private final CoordinateSearcherImpl searcher = new CoordinateSearcherImpl();

    @Test
    public void findsWgs84ByCodeAndByTheWktOfAPrjFile() {
        CoordinateSystem byCode = searcher.query(4326);
        assertEquals("GCS_WGS_1984", byCode.getCoordinateName());
        assertFalse(byCode.isProjectionSystem());
        // The envelope converts to two corners, upper left (-180, 90) then lower right (180, -90);
        // each array is wrapped in a list so assertEquals compares contents.
        assertEquals(Arrays.asList(Arrays.asList(-180.0, 90.0), Arrays.asList(180.0, -90.0)),
                Arrays.asList(Arrays.asList(CoordinateSystemHelper.get().convertBoundingBoxToArray(byCode.getEnvelope())[0]),
                        Arrays.asList(CoordinateSystemHelper.get().convertBoundingBoxToArray(byCode.getEnvelope())[1])));
        JSONObject datum = (JSONObject) byCode.getMetaData().get("datum");
        assertEquals("D_WGS_1984", datum.get("name"));
        // The semi-minor axis is compared within 0.001, under the metadata key spelled spheriod.
        assertEquals(6356752.314, (Double) ((JSONObject) datum.get("spheriod")).get("semiminorAxis"), 1e-3);

        // Querying by the .prj text must find id 4326 and keep that exact text as the well-known
        // text.
        CoordinateSystem byWkt = searcher.query(ShapefileFixture.WGS84_PRJ);
        assertEquals(4326, byWkt.getWellKnowId());
        assertEquals(ShapefileFixture.WGS84_PRJ, byWkt.getWellKnowText());
    }

    @Test
    public void tellsProjectedSystemsAndUnknownTextApart() {
        CoordinateSystem utm = searcher.query(32633);
        assertTrue(utm.isProjectionSystem());
        assertEquals("WGS_1984_UTM_Zone_33N", utm.getCoordinateName());
        assertEquals("Transverse_Mercator", utm.getMetaData().get("projection"));
        // A name lookup must give the same id as the code lookup above.
        assertEquals(32633, searcher.queryByCsName("WGS_1984_UTM_Zone_33N").getWellKnowId());

        // Text that matches no known system still gives a result, with id -1, the projected flag
        // set and no envelope.
        CoordinateSystem unknown = searcher.query("PROJCS[\"My_Local_Grid\",GEOGCS[\"GCS_Local\"]]");
        assertEquals(-1, unknown.getWellKnowId());
        assertTrue(unknown.isProjectionSystem());
        assertNull(unknown.getEnvelope());
        // Only an unknown numeric id gives null.
        assertNull(searcher.query(999999));
    }
}
