/*
 * Spark ML param whose value is NonStdOutlierTimePoints; it hands JSON conversion to the companion
 * helpers and by default accepts any value.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class NonStdOutlierTimePointsParam(parent: Identifiable, name: String,
    doc: String, isValid: (NonStdOutlierTimePoints) => Boolean = (in: NonStdOutlierTimePoints) => true)
    extends Param[NonStdOutlierTimePoints](parent, name, doc, isValid) {

  override def jsonEncode(value: NonStdOutlierTimePoints): String = {
    // Rendered compactly, for example {"nonStdOutlierTimePoints":[[3,7]]}.
    compact(render(NonStdOutlierTimePoints.jValueEncode(value)))
  }

  override def jsonDecode(json: String): NonStdOutlierTimePoints = {
    NonStdOutlierTimePoints.jValueDecode(parse(json))
  }
}
