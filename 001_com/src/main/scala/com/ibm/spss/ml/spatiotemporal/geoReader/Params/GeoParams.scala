/*
 * Declares the Spark ML params that configure a geographic reader: source type and origin, query
 * layer, header flag, and paths to the shp, dbf, prj and cpg files. Each setter stores its value
 * through Spark's set, which runs that param's validator, and returns this trait so calls can be
 * chained. Getters read through $, so sourceType, sourceOrigin and queryLayer must be set before
 * they are read. The header flag and the four paths fall back to defaults. Path validation checks
 * the file system when a path is set.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.Params

import java.io.File
import com.qualara.esri.esriFile.parser.EsriSourceType
import org.apache.spark.ml.param.{BooleanParam, Param, ParamValidators, Params}

private[geoReader] trait GeoParams extends Params {

  /**
   * Type of source, MapService || shapeFile
   */
  final val sourceType: Param[String] = new Param(this, "sourceType", "Type of source",
    ParamValidators.inArray[String](Array(
      EsriSourceType.MAPSERVICE.toString,
      EsriSourceType.SHAPEFILE.toString
    )))
  /**
   * A value other than the two source type names taken from EsriSourceType fails validation here,
   * when set is called, not when the value is read.
   */
  private[geoReader] def setSourceType(value: String): GeoParams = set(sourceType, value)
  private[geoReader] final def getSourceType: String = $(sourceType)

  /**
   * Origin of source
   */
  final val sourceOrigin: Param[String] = new Param(this, "sourceOrigin", "Origin of source")
  private[geoReader] def setSourceOrigin(value: String): GeoParams = set(sourceOrigin, value)
  private[geoReader] final def getSourceOrigin: String = $(sourceOrigin)

  /**
   * The layer of query, must not be negative
   */
  final val queryLayer: Param[Int] = new Param(this, "queryLayer", "The layer of quary", ParamValidators.gt(-1.0))
  /**
   * The gt(-1.0) validator compares the Int as a double, so 0 is the smallest accepted layer and
   * -1 is rejected.
   */
  private[geoReader] def setQueryLayer(value: Int): GeoParams = set(queryLayer, value)
  private[geoReader] final def getQueryLayer: Int = $(queryLayer)

  /**
   * If has header.
   */
  final val hasHeader: BooleanParam = new BooleanParam(this, "hasHeader", "If has header")
  setDefault(hasHeader, false)
  private[geoReader] def setHasHeader(value: Boolean): GeoParams = set(hasHeader, value)
  private[geoReader] final def getHasHeader: Boolean = $(hasHeader)

  /**
   * Path of shpfile
   */
  final val shpPath: Param[String] = new Param(this, "shpPath", "Path of shape file", validataPath(GeoConstant.FileSuffix.shpSuffix) _)
  // The empty-string default passes validataPath, so a path that was never set reads back as empty
  // rather than throwing.
  setDefault(shpPath, "")
  private[geoReader] def setShpPath(value: String): GeoParams = set(shpPath, value)
  private[geoReader] final def getShpPath: String = $(shpPath)

  /**
   * Path of dbffile
   */
  final val dbfPath: Param[String] = new Param(this, "dbfPath", "Path of dbf file", validataPath(GeoConstant.FileSuffix.dbfSuffix) _)
  setDefault(dbfPath, "")
  private[geoReader] def setDbfPath(value: String): GeoParams = set(dbfPath, value)
  private[geoReader] final def getDbfPath: String = $(dbfPath)

  /**
   * Path of prjfile
   */
  final val prjPath: Param[String] = new Param(this, "prjPath", "Path of prj file", validataPath(GeoConstant.FileSuffix.prjSuffix) _)
  setDefault(prjPath, "")
  private[geoReader] def setPrjPath(value: String): GeoParams = set(prjPath, value)
  private[geoReader] final def getPrjPath: String = $(prjPath)

  /**
   * Path of cpgfile
   */
  final val cpgPath: Param[String] = new Param(this, "cpgPath", "Path of cpg file", validataPath(GeoConstant.FileSuffix.cpgSuffix) _)
  setDefault(cpgPath, "")
  private[geoReader] def setCpgPath(value: String): GeoParams = set(cpgPath, value)
  private[geoReader] final def getCpgPath: String = $(cpgPath)

  private def setPath(value: String, expect: String) = {
    if (value.endsWith("." + expect)) {
      set(expect, value)
    }
  }

  // Empty path is accepted; otherwise the suffix must match and the file must exist
  private def validataPath(expect: String)(path: String): Boolean = {
    if (path.isEmpty) {
      true
    } else {
      // Takes the text after the last dot, so "data/roads.shp" gives "shp". A path with no dot
      // gives back the whole path, since lastIndexOf returns -1, and so fails the match.
      val suffix = path.substring(path.lastIndexOf(".") + 1)
      if (expect == suffix && (new File(path)).exists()) true else false
    }
  }
  def getParams = this
}
