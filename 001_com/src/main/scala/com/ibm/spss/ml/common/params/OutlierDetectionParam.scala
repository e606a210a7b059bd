/*
 * Param carrying an OutlierDetection value, serialised for Spark param persistence by rendering
 * and parsing JSON around the companion's jValueEncode and jValueDecode.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

/**
 * The default validator returns true for any value.
 */
class OutlierDetectionParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: OutlierDetection => Boolean = (_: OutlierDetection) => true)
  extends Param[OutlierDetection](parent, name, doc, isValid) {

  override def jsonEncode(value: OutlierDetection): String = {
    compact(render(OutlierDetection.jValueEncode(value)))
  }
  override def jsonDecode(json: String): OutlierDetection = {
    OutlierDetection.jValueDecode(parse(json))
  }
}
