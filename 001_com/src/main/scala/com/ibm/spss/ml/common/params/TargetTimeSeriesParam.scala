/*
 * Param carrying a TargetTimeSeries, written as compact JSON from the companion's jValueEncode and
 * rebuilt by parsing the text and passing the JValue to jValueDecode.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

class TargetTimeSeriesParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: TargetTimeSeries => Boolean = (_: TargetTimeSeries) => true)
  extends Param[TargetTimeSeries](parent, name, doc, isValid) {

  override def jsonEncode(value: TargetTimeSeries): String = {
    // compact puts the JSON on a single line.
    compact(render(TargetTimeSeries.jValueEncode(value)))
  }
  override def jsonDecode(json: String): TargetTimeSeries = {
    TargetTimeSeries.jValueDecode(parse(json))
  }
}
