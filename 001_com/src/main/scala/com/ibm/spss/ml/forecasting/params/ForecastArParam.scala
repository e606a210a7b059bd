/*
 * A Spark ML parameter whose value is a ForecastAr and which is saved as JSON. jsonEncode writes
 * both fields as one flat object, and jsonDecode rebuilds the case class from that object through
 * json4s extraction.
 */
package com.ibm.spss.ml.forecasting.params

/**
 * Definitions and helpers for the Parameters for Forecasting
 */
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

class ForecastArParam(parent: Identifiable, name: String, doc: String, isValid: ForecastAr => Boolean = (in: ForecastAr) => true)
  extends Param[ForecastAr](parent, name, doc, isValid) {

  override def jsonEncode(value: ForecastAr): String = {
    // The keys must equal the ForecastAr constructor field names, because decoding matches on
    // them. With the defaults, this yields {"outForecast":true,"forecastSpan":1}.
    val json = (
      ("outForecast" -> value.outForecast) ~
      ("forecastSpan" -> value.forecastSpan))
    compact(render(json))
  }

  override def jsonDecode(json: String): ForecastAr = {
    val t = parse(json)
    // extract needs these formats in implicit scope. JSON that cannot be mapped onto ForecastAr
    // makes extraction throw.
    implicit val formats = DefaultFormats
    t.extract[ForecastAr]
  }

}
