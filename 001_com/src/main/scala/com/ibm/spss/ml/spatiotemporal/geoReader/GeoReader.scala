/*
 * Configures and checks the reading options for a geographic source, then builds the query handle
 * that matches the source type. The string options go into init(param), which stores each one as a
 * typed param and then calls init(). init() validates the options, picks ShapeFileQueryHandle for
 * shapefiles or EsriDataQueryHandle otherwise, and initialises it. The handle stays null until
 * init() runs, so getDataModel and getHandle need init first.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader

import com.ibm.spss.ml.spatiotemporal.geoReader.Params.{GeoParams, GeoReadContext}
import com.ibm.spss.ml.spatiotemporal.geoReader.query.{EsriDataQueryHandle, QueryHandle, ShapeFileQueryHandle}
import com.qualara.datamodel.DataModel
import com.qualara.esri.esriFile.parser.EsriSourceType
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._

case class GeoReader(override val uid: String = Identifiable.randomUID("geoReader"))
  extends GeoParams {

  /**
   * Replaced on every init() call.
   */
  var handle: QueryHandle = null

  override def copy(extra: ParamMap): GeoReader = {
    // The copy gets a fresh uid and param values only; its handle is null until it is initialised.
    copyValues(new GeoReader(), extra)
  }

  private [geoReader] def getDataModel(): DataModel = {
    handle.getParserDataModel
  }

  private [geoReader] def getHandle(): QueryHandle = {
    handle
  }

  private [geoReader] def init(param: Map[String, String]): GeoReader = {
    setShpPath(param.getOrElse(shpPath.name, ""))
    setCpgPath(param.getOrElse(cpgPath.name, ""))
    setDbfPath(param.getOrElse(dbfPath.name, ""))
    setPrjPath(param.getOrElse(prjPath.name, ""))
    setSourceType(param.getOrElse(sourceType.name, ""))
    // A non-numeric layer makes toInt throw NumberFormatException, and anything but true/false
    // makes toBoolean throw.
    setQueryLayer(param.getOrElse(queryLayer.name, "0").toInt)
    setSourceOrigin(param.getOrElse(sourceOrigin.name, ""))
    setHasHeader(param.getOrElse(hasHeader.name, "false").toBoolean)
    init()
  }

  private [geoReader] def init(): GeoReader = {
    // 1. verify setting
    validAllSetting()

    // 2. generate the query handle based on configure
    val inContext = new GeoReadContext(getParams, null)
    if (EsriSourceType.SHAPEFILE.equals(EsriSourceType.fromString(getSourceType))) {
      handle = new ShapeFileQueryHandle(inContext)
    } else {
      handle = new EsriDataQueryHandle(inContext)
    }
    // 3. initialize the query handle
    handle.init
    this
  }

  private [geoReader] def validAllSetting(): Boolean = {
    if (!isSet(sourceType)) {
      throw new IllegalArgumentException(s"${sourceType.name} is required")
    } else {
      if (EsriSourceType.fromString(getSourceType).equals(EsriSourceType.SHAPEFILE)) {
        // init(param) sets absent keys to "", so the isEmpty check is what catches them; e.g. a
        // shapefile with no shpPath key fails here.
        if (!isSet(shpPath) || $(shpPath).isEmpty) {
          throw new IllegalArgumentException(s"${shpPath.name} is required")
        }
        if (!isSet(dbfPath) || $(dbfPath).isEmpty) {
          throw new IllegalArgumentException(s"${dbfPath.name} is required")
        }
      } else {
        if (!isSet(sourceOrigin) || $(sourceOrigin).isEmpty) {
          throw new IllegalArgumentException(s"${sourceOrigin.name} is required")
        }
      }
    }
    true
  }
}
