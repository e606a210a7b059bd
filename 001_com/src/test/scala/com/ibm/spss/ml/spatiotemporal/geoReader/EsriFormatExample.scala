package com.ibm.spss.ml.spatiotemporal.geoReader

import java.io.File

import com.ibm.spss.SparkTestContext
import com.qualara.esri.shapefile.parser.ShapefileFixture

/**
  * Loads a shapefile through the "esri" data source and prints its schema and rows. The argument is
  * the path of a .shp file with its .dbf (and .prj, .cpg) beside it; without one, the test fixture's
  * points are written to target/geo-example and loaded.
  */
object EsriFormatExample {
  def main(args: Array[String]): Unit = {
    val shp = if (args.nonEmpty) args(0) else {
      val dir = new File("target/geo-example")
      dir.mkdirs()
      ShapefileFixture.write(dir)
      new File(dir, "points.shp").getPath
    }
    val base = shp.stripSuffix(".shp")
    val options = Map("sourceType" -> "shp", "shpPath" -> shp) ++
      Seq("dbf", "prj", "cpg").map(ext => (ext + "Path", base + "." + ext)).filter(o => new File(o._2).exists)
    try {
      val df = SparkTestContext.sqlContext.read.format("esri").options(options).load()
      df.printSchema()
      df.show(false)
    } finally {
      SparkTestContext.sc.stop()
    }
  }
}
