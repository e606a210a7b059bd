/*
 * A Spark ML parameter that holds a list of TargetOutlierTimePoint values, stored as a compact
 * JSON array whose elements use the companion object's per-item codec.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.{render, _}

class TargetOutlierTimePointsParam(parent: Identifiable, name: String, doc: String, isValid: List[TargetOutlierTimePoint] => Boolean = (in: List[TargetOutlierTimePoint]) => true)
  extends Param[List[TargetOutlierTimePoint]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TargetOutlierTimePoint]): String = {
    val json = value.map(v => TargetOutlierTimePoint.jValueEncode(v))
    compact(render(json))
  }

  /**
   * Decodes each child of the parsed top-level array in order, so an empty array gives an empty
   * list.
   */
  override def jsonDecode(json: String): List[TargetOutlierTimePoint] = {
    val jValue = parse(json)
    jValue.children.map(v => TargetOutlierTimePoint.jValueDecode(v))
  }
}
