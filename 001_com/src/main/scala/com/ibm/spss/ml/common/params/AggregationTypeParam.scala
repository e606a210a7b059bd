/*
 * Spark ML Param whose value is an AggregationType; Spark's param persistence calls jsonEncode and
 * jsonDecode, which hand the value to the companion's jValueEncode and jValueDecode through json4s
 * Jackson.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

class AggregationTypeParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: AggregationType => Boolean = (_: AggregationType) => true)
  extends Param[AggregationType](parent, name, doc, isValid) {

  override def jsonEncode(value: AggregationType): String = {
    compact(render(AggregationType.jValueEncode(value)))
  }
  override def jsonDecode(json: String): AggregationType = {
    AggregationType.jValueDecode(parse(json))
  }
}
