/*
 * Spark ML Param holding a GroupType, whose string form is the compact JSON from GroupType's
 * encoder; by default every value passes validation.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.apache.spark.ml.util.Identifiable

class GroupTypeParam(parent: Identifiable, name: String, doc: String,
    isValid: GroupType => Boolean = (in: GroupType) => true) extends Param[GroupType](parent, name, doc, isValid) {

  override def jsonEncode(value: GroupType): String = {
    compact(render(GroupType.jValueEncode(value)))
  }

  /**
   * Decoding is the inverse of jsonEncode, so malformed pairs fail here.
   */
  override def jsonDecode(json: String): GroupType = GroupType.jValueDecode(parse(json))

}
