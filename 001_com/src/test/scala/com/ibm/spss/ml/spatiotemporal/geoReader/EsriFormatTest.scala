/*
 * Reads data through the "esri" Spark data source in two forms: shapefiles written by
 * ShapefileFixture into a temporary directory, and map service layers served by MapServiceStub
 * from a JSON layer file. It also checks that a bad source is refused. Rows are flattened by plain
 * before comparing, and dates are built by day from a count of days since the epoch.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader

import java.io.File
import java.nio.file.Files
import java.sql.Date

import com.ibm.spss.SparkTestContext
import com.qualara.esri.esriFile.parser.EsriDataParserTest
import com.qualara.esri.shapefile.parser.ShapefileFixture
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test
import stubs.mapservice.MapServiceStub

class EsriFormatTest {

  private val sqlContext = SparkTestContext.sqlContext

  /**
   * One temporary directory per test instance holds every fixture file the tests write and read.
   */
  private val dir: File = Files.createTempDirectory("geo").toFile

  /** Spark arrays come as Seqs: compare them as lists. */
  private def plain(row: Row): Seq[Any] = row.toSeq.map {
    // Converts array columns, nested up to three levels deep, into Lists, so that rows compare
    // equal to Seq literals.
    case s: Seq[_] => s.map { case t: Seq[_] => t.map { case u: Seq[_] => u.toList case v => v }.toList case v => v }.toList
    case v => v
  }

  /**
   * day(18276) is 18276 × 86,400,000 ms after the epoch, the form in which DateType values are
   * compared here.
   */
  private def day(days: Long) = new Date(days * 86400000L)

  /**
   * Reads name.shp with its name.dbf from dir. Extra options are added after these and override
   * them on a shared key.
   */
  private def shapefile(name: String, extra: (String, String)*): DataFrame = {
    def path(ext: String) = new File(dir, name + "." + ext).getPath
    sqlContext.read.format("esri")
      .options(Map("sourceType" -> "shp", "shpPath" -> path("shp"), "dbfPath" -> path("dbf")) ++ extra).load()
  }

  @Test
  def loadsAShapefileThroughTheShortName(): Unit = {
    // Writes the point, polygon and multipoint fixtures that this test then reads.
    ShapefileFixture.write(dir)
    val df = shapefile("points", "prjPath" -> new File(dir, "points.prj").getPath,
      "cpgPath" -> new File(dir, "points.cpg").getPath)
    assertEquals(Seq("NAME" -> StringType, "COUNT" -> LongType, "VALUE" -> DoubleType, "DAY" -> DateType,
      "FLAG" -> StringType, "POINT" -> ArrayType(DoubleType)), df.schema.map(f => f.name -> f.dataType))
    // The geometry column carries ml_attr metadata that marks it as a geofield and records the
    // spatial reference id of its output.
    val geo = df.schema("POINT").metadata.getMetadata("ml_attr")
    assertEquals("geofield", geo.getString("type"))
    assertEquals(4326L, geo.getMetadata("output_attr").getLong("wkid"))
    assertEquals(Set(
      Seq("Z\u00fcrich", 12L, 3.25, day(18276), "T", Seq(1.5, 2.5)),
      Seq(null, null, null, null, null, Seq(3.0, 4.0)),
      Seq("Oslo", -7L, 1000.5, null, "F", Seq(-5.25, 6.0)),
      Seq("", null, null, day(1), "?", Seq(7.0, -8.0))), df.collect().map(plain).toSet)
    // Only the second row has a null FLAG, so three rows remain.
    assertEquals(3, df.filter("FLAG IS NOT NULL").count())

    val polygon = shapefile("polygon")
    assertEquals(ArrayType(ArrayType(ArrayType(DoubleType))), polygon.schema("MULTIPOLYGON").dataType)
    // The polygon's rings come back as the fixture's rings, nested three levels deep.
    assertEquals(ShapefileFixture.RINGS.map(_.map(_.toList).toList).toList, plain(polygon.first())(1))
    // the null shape gives no row
    assertEquals(Seq(Seq(7L, Seq(Seq(-1.0, 4.0), Seq(0.0, 0.0), Seq(3.0, -2.0)))), shapefile("multipoint").collect().toSeq.map(plain))
  }

  @Test
  def loadsAMapServiceLayerWithEachRecordOnce(): Unit = {
    // Serves the layer file that EsriDataParserTest writes into dir.
    val service = new MapServiceStub(EsriDataParserTest.writeLayer(dir), 0)
    try {
      val df = sqlContext.read.format("esri")
        .options(Map("sourceType" -> "mps", "sourceOrigin" -> service.getUrl, "queryLayer" -> "0")).load()
      assertEquals(Seq("OBJECTID", "NAME", "DAY", "SCORE", "esriGeometryPoint"), df.columns.toSeq)
      // Record i has day 18262 + i, score i / 2 and the point (i, -i).
      val expected = (0 until EsriDataParserTest.COUNT).map { i =>
        val id = EsriDataParserTest.id(i)
        Seq(id.toLong, "p" + id, day(18262 + i), i / 2.0, Seq(i.toDouble, -i.toDouble))
      }
      // The rows are sorted by OBJECTID before comparing, so the order in which they arrive does
      // not matter. Full equality with COUNT rows shows each record appears once.
      assertEquals(expected, df.collect().toSeq.map(plain).sortBy(_.head.asInstanceOf[Long]))
    } finally {
      service.stop()
    }
  }

  @Test
  def loadsGlobalIdsAndLargeWholeNumbersOfAMapServiceLayer(): Unit = {
    val file = new File(dir, "ids.json")
    // The layer has a GlobalID field and an AREA of 5000000000, which is past the Int range. The
    // test expects the GlobalID as its string and the AREA as the double 5.0E9.
    Files.write(file.toPath, ("""{"name": "ids", "geometryType": "esriGeometryPoint", "objectIdField": "OBJECTID",
      |"fields": [{"name": "OBJECTID", "type": "esriFieldTypeOID"}, {"name": "GID", "type": "esriFieldTypeGlobalID"},
      |{"name": "AREA", "type": "esriFieldTypeDouble"}], "extent": {"xmin": 1, "ymin": 2, "xmax": 1, "ymax": 2,
      |"spatialReference": {"wkid": 4326}},
      |"features": [{"attributes": {"OBJECTID": 1, "GID": "{6F3B0C1E-2D4A-4B8E-9C1F-0A2B3C4D5E6F}", "AREA": 5000000000},
      |"geometry": {"x": 1, "y": 2}}]}""").stripMargin.getBytes("UTF-8"))
    val service = new MapServiceStub(file, 0)
    try {
      val df = sqlContext.read.format("esri")
        .options(Map("sourceType" -> "mps", "sourceOrigin" -> service.getUrl, "queryLayer" -> "0")).load()
      assertEquals(Seq(Seq(1L, "{6F3B0C1E-2D4A-4B8E-9C1F-0A2B3C4D5E6F}", 5.0E9, Seq(1.0, 2.0))), df.collect().toSeq.map(plain))
    } finally {
      service.stop()
    }
  }

  @Test
  def refusesAnUnknownSourceTypeAndAMissingFile(): Unit = {
    // Two option sets: an unknown sourceType, kml; and a shp path to a file that does not exist,
    // with an empty dbfPath.
    for (options <- Seq(Map("sourceType" -> "kml", "sourceOrigin" -> "x"),
      Map("sourceType" -> "shp", "shpPath" -> new File(dir, "none.shp").getPath, "dbfPath" -> "")))
      try {
        sqlContext.read.format("esri").options(options).load()
        // fail throws an AssertionError, which the IllegalArgumentException case does not catch,
        // so a load that succeeds fails the test.
        fail(options.toString)
      } catch {
        case e: IllegalArgumentException => assertTrue(e.getMessage, e.getMessage.contains("parameter"))
      }
  }
}
