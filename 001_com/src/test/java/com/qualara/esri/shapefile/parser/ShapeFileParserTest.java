/*
 * Tests ShapeFileParser on shapefiles that ShapefileFixture writes once into a class-wide
 * temporary folder: points with attributes, a .prj and a .cpg, a polygon, and a multipoint. Each
 * parser is built from file paths in a Properties object and initialised at once; tests then check
 * the data model, iterate records with next or for-each, and compare plain values. Later tests add
 * files by copying or truncating the fixture to check whole numbers beyond the int range, a record
 * limit, a truncated DBF, a file that is no shapefile and a missing DBF.
 */
package com.qualara.esri.shapefile.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.Record;
import com.qualara.esri.i18n.Messages;
import com.qualara.esri.shapefile.exceptions.ShapeFileParserException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapeFileParserTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests; files added by one test stay for the rest, so each test copies to names
     * of its own.
     */
    private static File dir;

    @BeforeClass
    public static void writeFixture() throws Exception {
        dir = tmp.getRoot();
        ShapefileFixture.write(dir);
    }

    /**
     * Without prj and cpg only the shp and dbf paths are set, so the parser gets no projection
     * file and no code page file.
     */
    private static ShapeFileParser parser(String name, boolean withPrjAndCpg) {
        return parser(name, withPrjAndCpg, new Properties());
    }

    /**
     * config is changed in place, and init runs here, so errors in reading the files surface from
     * this call, which the last test relies on.
     */
    private static ShapeFileParser parser(String name, boolean withPrjAndCpg, Properties config) {
        config.setProperty("shpPath", new File(dir, name + ".shp").getPath());
        config.setProperty("dbfPath", new File(dir, name + ".dbf").getPath());
        if (withPrjAndCpg) {
            config.setProperty("prjPath", new File(dir, name + ".prj").getPath());
            config.setProperty("cpgPath", new File(dir, name + ".cpg").getPath());
        }
        ShapeFileParser parser = new ShapeFileParser();
        parser.init(null, config);
        return parser;
    }

    /** The plain values of a record, lists as nested lists. */
    private static List<Object> values(Record r) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < r.getNumFields(); i++) {
            values.add(r.getField(i).getUnderlyingValue());
        }
        return values;
    }

    @Test
    public void readsEveryPointRecordWithItsAttributesAndTheDataModel() throws Exception {
        ShapeFileParser parser = parser("points", true);
        DataModel dm = parser.getDataModel();
        List<String> names = new ArrayList<String>();
        List<Storage> storages = new ArrayList<Storage>();
        for (Field f : dm.getFields()) {
            names.add(f.getName());
            storages.add(f.getStorage());
        }
        // The geometry is a last field named after its type, POINT, stored as REAL.
        assertEquals(Arrays.asList("NAME", "COUNT", "VALUE", "DAY", "FLAG", "POINT"), names);
        assertEquals(Arrays.asList(Storage.STRING, Storage.INT, Storage.REAL, Storage.DATE, Storage.STRING, Storage.REAL), storages);
        Field geo = dm.getFields().getField("POINT");
        assertEquals(Structure.LIST, geo.getStructure());
        // Depth is 0 for a point, 1 for a multipoint and 2 for a polygon, matching how deeply
        // coordinates nest in each record value.
        assertEquals(Integer.valueOf(0), geo.getDepth());
        GeoElement element = geo.getBaseFieldContent().getGeoElement();
        assertEquals(GeometryType.POINT, element.getType());
        assertEquals(Integer.valueOf(4326), element.getWkid());
        assertEquals("GCS_WGS_1984", element.getCsname());
        // The corners are the extremes of the four points: left -5.25, top 6, right 7, bottom -8.
        assertEquals(Arrays.asList(-5.25, 6.0, 7.0, -8.0), Arrays.asList(element.getEnvelope().getLeftUpperX(),
                element.getEnvelope().getLeftUpperY(), element.getEnvelope().getRightLowerX(), element.getEnvelope().getRightLowerY()));
        // The .prj text was recognised, so the WKT is not flagged as invalid.
        assertFalse(parser.isInvalidWKT());

        List<List<Object>> rows = new ArrayList<List<Object>>();
        // The parser is Iterable, so for-each drives the same reading as hasNext and next.
        for (Record r : parser) {
            rows.add(values(r));
        }
        parser.close();
        // Progress reaches exactly 1.0 after all four records.
        assertEquals(1.0f, parser.getProgress(), 0);
        // Whole numbers come back as Long, decimals as Double, DAY as a double count of days; the
        // fourth row has an empty NAME but null numbers, so empty text and absent numbers stay
        // apart.
        assertEquals(Arrays.asList(
                Arrays.asList("Z\u00fcrich", 12L, 3.25, 18276.0, "T", Arrays.asList(1.5, 2.5)),
                // the deleted record keeps its shape, without attributes
                Arrays.asList(null, null, null, null, null, Arrays.asList(3.0, 4.0)),
                Arrays.asList("Oslo", -7L, 1000.5, null, "F", Arrays.asList(-5.25, 6.0)),
                Arrays.asList("", null, null, 1.0, "?", Arrays.asList(7.0, -8.0))), rows);
    }

    @Test
    public void readsPolygonRingsAndMultiPoints() {
        ShapeFileParser polygon = parser("polygon", false);
        Field geo = polygon.getDataModel().getFields().getField("MULTIPOLYGON");
        // Depth 2: rings of points.
        assertEquals(Integer.valueOf(2), geo.getDepth());
        assertEquals(GeometryType.MULTIPOLYGON, geo.getBaseFieldContent().getGeoElement().getType());
        // No prjPath was given, so the WKID stays null.
        assertNull(geo.getBaseFieldContent().getGeoElement().getWkid());
        List<Object> rings = new ArrayList<Object>();
        for (double[][] ring : ShapefileFixture.RINGS) {
            List<Object> points = new ArrayList<Object>();
            for (double[] p : ring) {
                points.add(Arrays.asList(p[0], p[1]));
            }
            rings.add(points);
        }
        // One record only: ID 1 and the rings of ShapefileFixture.RINGS, each point as a list of
        // two doubles.
        assertEquals(Arrays.asList(1L, rings), values(polygon.next()));
        assertFalse(polygon.hasNext());

        ShapeFileParser multipoint = parser("multipoint", false);
        // Depth 1: a list of points.
        assertEquals(Integer.valueOf(1), multipoint.getDataModel().getFields().getField("MULTIPOINT").getDepth());
        // The first next() gives null yet a later call gives a record, so null from next does not
        // mean the end.
        assertNull(multipoint.next());
        assertEquals(Arrays.asList(7L, Arrays.asList(Arrays.asList(-1.0, 4.0), Arrays.asList(0.0, 0.0), Arrays.asList(3.0, -2.0))),
                values(multipoint.next()));
    }

    @Test
    public void aWholeNumberBeyondTheIntRangeIsKept() throws Exception {
        // Reuses the polygon geometry with a new DBF of one N column, 12 wide with 0 decimals,
        // whose single row has a blank first entry before the ID value.
        Files.copy(new File(dir, "polygon.shp").toPath(), new File(dir, "big.shp").toPath());
        ShapefileFixture.dbf(new File(dir, "big.dbf"), new String[][] { { "ID", "N", "12", "0" } },
                new String[][] { { " ", "3000000000" } });
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so a whole-number column must give a
        // Long rather than an overflowed int.
        assertEquals(3000000000L, parser("big", false).next().getField(0).getUnderlyingValue());
    }

    @Test
    public void aRecordLimitGivesThatManyRecords() throws Exception {
        Properties config = new Properties();
        // Limits reading to 2 of the four point records.
        config.setProperty("maxRecordsCount", "2");
        ShapeFileParser parser = parser("points", true, config);
        List<List<Object>> rows = new ArrayList<List<Object>>();
        while (parser.hasNext()) {
            rows.add(values(parser.next()));
        }
        parser.close();
        assertEquals(2, rows.size());
        // The limit keeps the file's order, so the first record is still Zürich.
        assertEquals("Z\u00fcrich", rows.get(0).get(0));
    }

    @Test
    public void aDbfCutShortIsAParseError() throws Exception {
        // The .shp, .cpg and .prj stay whole; only the DBF is cut.
        for (String ext : new String[] { ".shp", ".cpg", ".prj" }) {
            Files.copy(new File(dir, "points" + ext).toPath(), new File(dir, "cut" + ext).toPath());
        }
        byte[] dbf = Files.readAllBytes(new File(dir, "points.dbf").toPath());
        // Dropping the last 5 bytes leaves the first three records readable and cuts the fourth
        // short.
        Files.write(new File(dir, "cut.dbf").toPath(), Arrays.copyOf(dbf, dbf.length - 5));
        ShapeFileParser parser = parser("cut", true);
        // Three calls read past the intact records without checking what they return.
        for (int i = 0; i < 3; i++) {
            parser.next();
        }
        try {
            parser.next();
            fail();
        } catch (ShapeFileParserException e) {
            assertEquals(Messages.DBF_FILE_PARSE_ERROR.getCode(), e.getLocMsg().getCode());
        }
    }

    @Test
    public void rejectsAFileThatIsNoShapefileAndAMissingDbf() throws Exception {
        // 100 zero bytes, the size of a shapefile header, paired with a valid DBF so only the .shp
        // is at fault.
        Files.write(new File(dir, "bad.shp").toPath(), new byte[100]);
        Files.copy(new File(dir, "polygon.dbf").toPath(), new File(dir, "bad.dbf").toPath());
        try {
            // The error comes from parser(), which runs init.
            parser("bad", false);
            fail();
        } catch (ShapeFileParserException e) {
            assertEquals(Messages.SHAPE_FILE_PARSE_ERROR.getCode(), e.getLocMsg().getCode());
        }
        // nodbf has a valid .shp but no .dbf file, which must give DBF_FILE_DOES_NOT_EXIST.
        Files.copy(new File(dir, "polygon.shp").toPath(), new File(dir, "nodbf.shp").toPath());
        try {
            parser("nodbf", false);
            fail();
        } catch (ShapeFileParserException e) {
            assertEquals(Messages.DBF_FILE_DOES_NOT_EXIST.getCode(), e.getLocMsg().getCode());
        }
    }
}
