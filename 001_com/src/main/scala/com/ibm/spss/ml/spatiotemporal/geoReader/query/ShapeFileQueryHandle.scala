/*
 * Reads records from a shapefile set by passing the context's shp, dbf, prj and cpg paths to a
 * ShapeFileParser, then handing iteration, progress, the data model and close to that parser.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.query

import java.util.Properties

import com.ibm.spss.ml.spatiotemporal.geoReader.Params.GeoReadContext
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import com.qualara.esri.shapefile.parser.ShapeFileParser

private[geoReader] class ShapeFileQueryHandle (inContext: GeoReadContext)
  extends QueryHandle(inContext) {
  private val fileParser = new ShapeFileParser

  override def next: Record = fileParser.next

  override def getProgress: Float =  fileParser.getProgress

  // Falls back to the parser's data model when the context supplied none
  override def getParserDataModel: DataModel = {
    if (dataModel == null) dataModel = fileParser.getDataModel()
    dataModel
  }

  override def hasNext: Boolean = fileParser.hasNext

  /**
   * Must run before hasNext or next, since the parser gets its file paths only here.
   */
  override def init(): Unit = {
    val config = new Properties
    config.setProperty("shpPath", params.getShpPath)
    config.setProperty("dbfPath", params.getDbfPath)
    config.setProperty("prjPath", params.getPrjPath)
    config.setProperty("cpgPath", params.getCpgPath)
    fileParser.init(null, config)
  }

  override def close(): Unit = fileParser.close
}
