/*
 * Spark ML parameter that holds a list of TargetOutlierTimePoint values, stored as a compact JSON
 * array whose elements come from the companion encoder.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

class TargetOutlierTimePointsParam(
  parent: Identifiable,
  name: String,
  doc: String,
  isValid: List[TargetOutlierTimePoint] => Boolean = (in: List[TargetOutlierTimePoint]) => true)
  extends Param[List[TargetOutlierTimePoint]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TargetOutlierTimePoint]): String = {
    val json = value.map {
      v => TargetOutlierTimePoint.jValueEncode(v)
    }
    compact(render(json))
  }

  override def jsonDecode(json: String): List[TargetOutlierTimePoint] = {
    val jValue = parse(json)
    // Uses children rather than matching an array, so a JSON object's field values are decoded as
    // elements and a JSON scalar yields an empty list.
    jValue.children.map {
      v =>
        TargetOutlierTimePoint.jValueDecode(v)
    }
  }
}
