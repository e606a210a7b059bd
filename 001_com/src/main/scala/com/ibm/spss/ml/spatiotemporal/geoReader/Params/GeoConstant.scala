/*
 * Holds the bare file extensions, without dots, that path params check against.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.Params

private[geoReader] object GeoConstant {
  object FileSuffix {
    val shpSuffix = "shp"
    val dbfSuffix = "dbf"
    val prjSuffix = "prj"
    val cpgSuffix = "cpg"
  }
}
