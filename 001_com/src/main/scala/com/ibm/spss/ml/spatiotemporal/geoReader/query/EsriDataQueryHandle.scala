/*
 * Reads records from an Esri data file by configuring an EsriDataParser from the read context's
 * params, then passing iteration, progress and the data model through to it; init must run before
 * hasNext or next.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.query

import java.util.Properties

import com.ibm.spss.ml.spatiotemporal.geoReader.Params.GeoReadContext
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import com.qualara.esri.esriFile.parser.EsriDataParser

private[geoReader] class EsriDataQueryHandle (inContext: GeoReadContext)
  extends QueryHandle(inContext) {
  var fileParser = new EsriDataParser

  /**
   * The query layer is passed through String.valueOf and the header flag through toString, because
   * Properties only carries string values.
   */
  override def init(): Unit = {
    val config = new Properties
    config.setProperty("sourceType", params.getSourceType)
    config.setProperty("sourceOrigin", params.getSourceOrigin)
    config.setProperty("layer", String.valueOf(params.getQueryLayer))
    config.setProperty("hasMetaHeader", params.getHasHeader.toString)
    fileParser.init(null, config)
  }

  override def hasNext: Boolean = fileParser.hasNext

  override def next: Record = fileParser.next

  override def getProgress: Float = fileParser.getProgress

  // Falls back to the parser's data model when the context supplied none
  override def getParserDataModel: DataModel = {
    if (dataModel == null) dataModel = fileParser.getDataModel
    dataModel
  }

  override def close(): Unit = {
  }
}
