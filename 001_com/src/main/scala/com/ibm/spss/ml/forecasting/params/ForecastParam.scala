/*
 * The same JSON round trip as for ForecastAr, but for a Forecast value, with two more fields,
 * outCI and forecastParallelMode, written alongside outForecast and forecastSpan.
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

class ForecastParam(parent: Identifiable, name: String, doc: String, isValid: Forecast => Boolean = (in: Forecast) => true)
  extends Param[Forecast](parent, name, doc, isValid) {

  override def jsonEncode(value: Forecast): String = {
    // All four keys have to match the Forecast constructor parameters for jsonDecode to read them
    // back. A field added to Forecast but left out here would be lost in the saved JSON.
    val json = (
      ("outForecast" -> value.outForecast) ~
      ("forecastSpan" -> value.forecastSpan) ~
      ("outCI" -> value.outCI) ~
      ("forecastParallelMode" -> value.forecastParallelMode))
    compact(render(json))
  }

  override def jsonDecode(json: String): Forecast = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    // Extraction maps the keys onto Forecast by name and throws when the JSON does not fit.
    t.extract[Forecast]
  }

}
