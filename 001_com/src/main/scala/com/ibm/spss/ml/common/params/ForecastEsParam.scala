package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

class ForecastEsParam(parent: Identifiable, name: String, doc: String, isValid: ForecastEs => Boolean = (x: ForecastEs) => true)
  extends Param[ForecastEs](parent, name, doc, isValid) {
  
  /** Encodes a param value into JSON, which can be decoded by `jsonDecode()`. */
  override def jsonEncode(value: ForecastEs): String = {
    // All four keys must match ForecastEs's constructor parameter names; extract in jsonDecode
    // maps fields back by name, so renaming one side breaks reloading.
    val json = (
      ("doForecast" -> value.doForecast)~
      ("forecastSpan" -> value.forecastSpan)~
      ("forecastInterval" -> value.forecastInterval)~
      ("isOutputOthers" -> value.isOutputOthers)
    )
    compact(render(json))
  } 

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): ForecastEs = {
    val t = parse(json)
    // Implicit Formats required by extract.
    implicit val formats = DefaultFormats
    t.extract[ForecastEs]
  }
}
