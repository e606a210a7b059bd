/*
 * Base for geo record readers: takes params and an optional data model from the read context,
 * while subclasses supply init, iteration, progress and the data model.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.query

import java.io.Closeable

import com.ibm.spss.ml.spatiotemporal.geoReader.Params.{GeoParams, GeoReadContext}
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record

private[geoReader] abstract class QueryHandle(inContext: GeoReadContext)
  extends Closeable {
  protected val params: GeoParams = inContext.getParams
  /**
   * A var so that subclasses can replace a null model with their parser's own.
   */
  protected var dataModel: DataModel = inContext.getDataModel
  def init: Unit

  def hasNext: Boolean

  def next: Record

  def getProgress: Float

  def getParserDataModel: DataModel
}
