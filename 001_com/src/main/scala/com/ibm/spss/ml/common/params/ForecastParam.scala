/*
 * A Spark ML parameter holding a Forecast, written to JSON as an object of four named fields and
 * read back by json4s case-class extraction.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.DefaultFormats
import org.json4s.JsonDSL.boolean2jvalue
import org.json4s.JsonDSL.int2jvalue
import org.json4s.JsonDSL.jobject2assoc
import org.json4s.JsonDSL.pair2Assoc
import org.json4s.JsonDSL.pair2jvalue
import org.json4s.JsonDSL.string2jvalue
import org.json4s.jackson.JsonMethods.compact
import org.json4s.jackson.JsonMethods.parse
import org.json4s.jackson.JsonMethods.render

class ForecastParam(parent: Identifiable, name: String, doc: String, isValid: Forecast => Boolean = (in: Forecast) => true)
  extends Param[Forecast](parent, name, doc, isValid) {

  override def jsonEncode(value: Forecast): String = {
    // These keys must equal the Forecast constructor parameter names, because jsonDecode extracts
    // by name.
    val json = (
        "doForecast" -> value.doForecast) ~
        ("forecastSpan" -> value.forecastSpan) ~
        ("forecastInterval" -> value.forecastInterval) ~
        ("forecastParallelMode" -> value.forecastParallelMode)
    compact(render(json))
  }

  override def jsonDecode(json: String): Forecast = {
    val t = parse(json)
    // extract needs implicit formats, and it throws a MappingException when a required field is
    // missing or has the wrong type.
    implicit val formats = DefaultFormats
    t.extract[Forecast]
  }

}
