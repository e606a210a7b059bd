package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

class ForecastArParam(parent: Identifiable, name: String, doc: String, isValid: ForecastAr => Boolean = (x: ForecastAr) => true)
  extends Param[ForecastAr](parent, name, doc, isValid) {
  
  /** Encodes a param value into JSON, which can be decoded by `jsonDecode()`. */
  override def jsonEncode(value: ForecastAr): String = {
    // Keys must match ForecastAr's constructor parameter names, because extract in jsonDecode maps
    // JSON fields back by name.
    val json = (
      ("doForecast" -> value.doForecast)~
      ("forecastSpan" -> value.forecastSpan)
    )
    compact(render(json))
  } 

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): ForecastAr = {
    val t = parse(json)
    // extract needs an implicit Formats in scope to build the value.
    implicit val formats = DefaultFormats
    t.extract[ForecastAr]
  }
}
