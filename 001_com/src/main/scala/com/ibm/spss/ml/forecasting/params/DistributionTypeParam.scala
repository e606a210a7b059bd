/*
 * A Spark ML Param holding a DistributionType, which it writes as compact JSON and parses back,
 * delegating both directions to the companion object's json4s encoder and decoder.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods.{compact, parse, render}

class DistributionTypeParam(
  parent: Identifiable,
  name: String,
  doc: String,
  isValid: DistributionType => Boolean = (in: DistributionType) => true)
  extends Param[DistributionType](parent, name, doc, isValid) {

  override def jsonEncode(value: DistributionType): String = {
    val jValue = DistributionType.jValueEncode(value)
    compact(render(jValue))
  }
  
  /**
   * Malformed JSON fails in parse before the decoder runs.
   */
  override def jsonDecode(json: String): DistributionType = {
    DistributionType.jValueDecode(parse(json))
  }
}
