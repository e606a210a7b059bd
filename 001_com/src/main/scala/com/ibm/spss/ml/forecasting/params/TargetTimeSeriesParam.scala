/*
 * Lets a Spark ML stage hold a TargetTimeSeries as a parameter, passing JSON saving and loading to
 * the companion's jValueEncode and jValueDecode, so both directions use the same targetTimeSeries
 * key.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._
import org.json4s._

class TargetTimeSeriesParam(parent: Identifiable, name: String, doc: String,
                            isValid: TargetTimeSeries => Boolean = (in: TargetTimeSeries) => true)
  extends Param[TargetTimeSeries](parent, name, doc, isValid) {

  /** Encodes a param value to JSON. */
  override def jsonEncode(value: TargetTimeSeries): String = {
    compact(render(TargetTimeSeries.jValueEncode(value)))
  }

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): TargetTimeSeries = {
    // parse throws on malformed JSON before decoding starts.
    TargetTimeSeries.jValueDecode(parse(json))
  }
}
