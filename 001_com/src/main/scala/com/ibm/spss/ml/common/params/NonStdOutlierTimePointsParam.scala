/*
 * Param carrying a NonStdOutlierTimePoints value; jsonEncode renders the companion's JValue as
 * one-line JSON, and jsonDecode parses text back into a JValue for the companion to rebuild the
 * value.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

class NonStdOutlierTimePointsParam(
      parent: Identifiable,
      name: String,
      doc: String,
      isValid: NonStdOutlierTimePoints => Boolean = (_: NonStdOutlierTimePoints) => true)
  extends Param[NonStdOutlierTimePoints](parent, name, doc, isValid) {

  override def jsonEncode(value: NonStdOutlierTimePoints): String = {
    compact(render(NonStdOutlierTimePoints.jValueEncode(value)))
  }
  override def jsonDecode(json: String): NonStdOutlierTimePoints = {
    NonStdOutlierTimePoints.jValueDecode(parse(json))
  }
}
