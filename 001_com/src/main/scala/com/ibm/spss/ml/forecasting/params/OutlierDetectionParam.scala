/*
 * A Spark ML Param holding an OutlierDetection, which it writes as compact JSON and reads back,
 * delegating the JSON layout in both directions to OutlierDetection's companion encoder and
 * decoder.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods.{compact, parse, render}

class OutlierDetectionParam(
  parent: Identifiable,
  name: String,
  doc: String,
  isValid: OutlierDetection => Boolean = (in: OutlierDetection) => true)
  extends Param[OutlierDetection](parent, name, doc, isValid) {

  override def jsonEncode(value: OutlierDetection): String = {
    val jValue = OutlierDetection.jValueEncode(value)
    compact(render(jValue))
  }
  
  /**
   * Malformed JSON fails in parse before the decoder runs.
   */
  override def jsonDecode(json: String): OutlierDetection = {
    OutlierDetection.jValueDecode(parse(json))
  }
}
