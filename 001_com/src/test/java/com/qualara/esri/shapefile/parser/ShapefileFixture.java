/*
 * Writes three small shapefile datasets into a directory so parser tests can read them back and
 * compare against the POINTS and RINGS constants. write builds each shape record's content as an
 * exactly sized little-endian buffer. It hands these buffers to shp, which adds the 100-byte main
 * header and an 8-byte big-endian header per record. It passes field specs and row texts to dbf,
 * which lays out the attribute table with its header, field descriptors and fixed-width records.
 */
package com.qualara.esri.shapefile.parser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes small shapefiles for the tests:
 * points.shp/.dbf/.cpg/.prj: four points; the DBF has text (UTF-8, per the .cpg), whole number,
 * decimal number, date and logical fields, and its second record is deleted;
 * polygon.shp/.dbf: one polygon of an outer ring and a hole;
 * multipoint.shp/.dbf: a null shape, then one multipoint of three points.
 */
public final class ShapefileFixture {

    public static final String WGS84_PRJ = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\","
            + "6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";

    public static final double[][] POINTS = { { 1.5, 2.5 }, { 3, 4 }, { -5.25, 6 }, { 7, -8 } };

    public static final double[][][] RINGS = { { { 0, 0 }, { 0, 10 }, { 10, 10 }, { 10, 0 }, { 0, 0 } },
            { { 2, 2 }, { 4, 2 }, { 4, 4 }, { 2, 2 } } };

    private ShapefileFixture() {
    }

    public static void write(File dir) throws IOException {
        ByteBuffer[] points = new ByteBuffer[POINTS.length];
        for (int i = 0; i < POINTS.length; i++) {
            // A point record is 20 bytes: the 4-byte shape type 1, then x and y as 8-byte doubles.
            points[i] = le(20).putInt(1).putDouble(POINTS[i][0]).putDouble(POINTS[i][1]);
        }
        // The box is xmin, ymin, xmax, ymax taken from POINTS: min x -5.25, min y -8, max x 7, max
        // y 6.
        shp(new File(dir, "points.shp"), 1, new double[] { -5.25, -8, 7, 6 }, points);
        // The record length is 1 + 20 + 6 + 10 + 8 + 1 = 46 bytes. The second row's "*" flag marks
        // it deleted. The last row has empty texts, which become all spaces, and the logical value
        // "?".
        dbf(new File(dir, "points.dbf"), new String[][] { { "NAME", "C", "20", "0" }, { "COUNT", "N", "6", "0" },
                { "VALUE", "N", "10", "2" }, { "DAY", "D", "8", "0" }, { "FLAG", "L", "1", "0" } },
                new String[][] { { " ", "Z\u00fcrich", "12", "3.25", "20200115", "T" },
                        { "*", "gone", "99", "9.99", "19991231", "F" },
                        { " ", "Oslo", "-7", "1000.50", "", "F" },
                        { " ", "", "", "", "19700102", "?" } });
        // The .cpg names the charset of the text fields, and dbf encodes them as UTF-8, so
        // "Zürich" takes 7 bytes of the 20-byte NAME field.
        Files.write(new File(dir, "points.cpg").toPath(), "UTF-8\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "points.prj").toPath(), WGS84_PRJ.getBytes(StandardCharsets.US_ASCII));

        // 5 points in the outer ring plus 4 in the hole gives 9.
        int n = RINGS[0].length + RINGS[1].length;
        // 44 bytes hold the type, the 32-byte box and the part and point counts, then two 4-byte
        // part starts (0 and 5), then 16 bytes per point: 44 + 8 + 144 = 196.
        ByteBuffer polygon = le(44 + 2 * 4 + 16 * n).putInt(5).putDouble(0).putDouble(0).putDouble(10).putDouble(10)
                .putInt(2).putInt(n).putInt(0).putInt(RINGS[0].length);
        for (double[][] ring : RINGS) {
            for (double[] p : ring) {
                polygon.putDouble(p[0]).putDouble(p[1]);
            }
        }
        shp(new File(dir, "polygon.shp"), 5, new double[] { 0, 0, 10, 10 }, polygon);
        dbf(new File(dir, "polygon.dbf"), new String[][] { { "ID", "N", "4", "0" } }, new String[][] { { " ", "1" } });

        // 40 bytes hold the type, the box and the point count, plus 3 points of 16 bytes, giving
        // 88.
        ByteBuffer multipoint = le(40 + 16 * 3).putInt(8).putDouble(-1).putDouble(-2).putDouble(3).putDouble(4).putInt(3);
        multipoint.putDouble(-1).putDouble(4).putDouble(0).putDouble(0).putDouble(3).putDouble(-2);
        // The 4-byte content holding only type 0 is a null shape, so it becomes record 1 and the
        // multipoint becomes record 2.
        shp(new File(dir, "multipoint.shp"), 8, new double[] { -1, -2, 3, 4 }, le(4).putInt(0), multipoint);
        // There is one row per shape record, the null shape included.
        dbf(new File(dir, "multipoint.dbf"), new String[][] { { "ID", "N", "4", "0" } },
                new String[][] { { " ", "6" }, { " ", "7" } });
    }

    /**
     * shp uses each buffer's capacity as its content length, so callers must size it to exactly
     * what they put.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The 100-byte header (big-endian file code and length), then each record with its big-endian header. */
    private static void shp(File file, int type, double[] box, ByteBuffer... contents) throws IOException {
        // Counts bytes: the 100-byte header, then 8 header bytes plus content per record. The
        // polygon gives 100 + 8 + 196 = 304 bytes, which is 152 16-bit words.
        int length = 100;
        for (ByteBuffer c : contents) {
            length += 8 + c.capacity();
        }
        ByteBuffer out = ByteBuffer.allocate(length);
        // File code 9994 goes big-endian at byte 0. Bytes 4 to 23 stay zero, and the file length
        // is written at byte 24.
        out.putInt(9994).position(24);
        // The length goes in 16-bit words, big-endian. The order then switches to little-endian
        // for version 1000 at byte 28, the shape type at 32, and the box from byte 36. Bytes up to
        // 100 stay zero.
        out.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        for (double v : box) {
            out.putDouble(v);
        }
        out.position(100);
        for (int i = 0; i < contents.length; i++) {
            // Records are numbered from 1, and the content length is given in words. The order
            // must be reset to big-endian because the header left it little-endian. put(array())
            // copies the whole backing array, whatever the buffer's position.
            out.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(contents[i].capacity() / 2).put(contents[i].array());
        }
        Files.write(file.toPath(), out.array());
    }

    /** fields: name, type letter, width, decimals; rows: deletion flag, then one text per field. */
    static void dbf(File file, String[][] fields, String[][] rows) throws IOException {
        // Starts at 1 for the deletion flag byte that begins every record.
        int recordLength = 1;
        for (String[] f : fields) {
            recordLength += Integer.parseInt(f[2]);
        }
        // The header is a 32-byte file header, then 32 bytes per field descriptor, then the 0x0D
        // terminator: for points, 32 + 160 + 1 = 193. The allocation adds 1 for the closing 0x1A.
        int headerLength = 32 + 32 * fields.length + 1;
        ByteBuffer out = le(headerLength + rows.length * recordLength + 1);
        // Version byte 3 and three last-update bytes come first. The record count, header length
        // and record length follow, little-endian, and field descriptors begin at byte 32.
        out.put((byte) 3).put((byte) 120).put((byte) 1).put((byte) 1).putInt(rows.length)
                .putShort((short) headerLength).putShort((short) recordLength).position(32);
        for (String[] f : fields) {
            int start = out.position();
            // The name is written in ASCII from the descriptor start, and the bytes up to offset
            // 11 stay zero.
            out.put(f[0].getBytes(StandardCharsets.US_ASCII)).position(start + 11);
            // The type letter goes at offset 11, then 4 zero bytes, the width at 16 and the
            // decimals at 17. The rest of the 32-byte descriptor stays zero.
            out.put((byte) f[1].charAt(0)).putInt(0).put((byte) Integer.parseInt(f[2]))
                    .put((byte) Integer.parseInt(f[3])).position(start + 32);
        }
        out.put((byte) 0x0D);
        for (String[] row : rows) {
            // The first byte comes from the row's flag: " " keeps the record, "*" marks it
            // deleted.
            out.put((byte) row[0].charAt(0));
            for (int i = 0; i < fields.length; i++) {
                byte[] text = row[i + 1].getBytes(StandardCharsets.UTF_8);
                int width = Integer.parseInt(fields[i][2]);
                // "N" fields are right-aligned with leading spaces, all others left-aligned with
                // trailing spaces. "-7" in the 6-wide COUNT becomes four spaces then "-7". Widths
                // are counted in UTF-8 bytes.
                boolean right = fields[i][1].equals("N");
                for (int k = 0; k < width - text.length && right; k++) {
                    out.put((byte) ' ');
                }
                out.put(text);
                for (int k = 0; k < width - text.length && !right; k++) {
                    out.put((byte) ' ');
                }
            }
        }
        // The end-of-file marker fills the last allocated byte.
        out.put((byte) 0x1A);
        Files.write(file.toPath(), out.array());
    }
}
