/*
 * Lets a ForecastEs value serve as a Spark ML parameter, so it can be saved and restored as a JSON
 * object whose keys are the case class field names.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.DefaultFormats
import org.json4s.jackson.JsonMethods.compact
import org.json4s.jackson.JsonMethods.parse
import org.json4s.jackson.JsonMethods.render
import org.json4s.JsonDSL._

class ForecastEsParam (
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: ForecastEs => Boolean = (t: ForecastEs) => true)
  extends Param[ForecastEs](parent, name, doc, isValid) {

  /**
   * Writes all five fields into one compact JSON object; the defaults give forecastSpan 3 and
   * outForecast true.
   */
  override def jsonEncode(value: ForecastEs): String = {
    val json = (
      ("outForecast" -> value.outForecast) ~
      ("forecastSpan" -> value.forecastSpan) ~
      ("outCI" -> value.outCI) ~
      ("outOthers" -> value.outOthers) ~
      ("outPredictorsFutureVals" -> value.outPredictorsFutureVals))
    compact(render(json))
  }

  /**
   * Extraction matches JSON keys to constructor parameters, so these keys must stay the same as
   * the ones jsonEncode writes.
   */
  override def jsonDecode(json: String): ForecastEs = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[ForecastEs]
  }

}
