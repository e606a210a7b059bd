/*
 * Param carrying a GroupType, with JSON text written and read through the companion's jValueEncode
 * and jValueDecode.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

class GroupTypeParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: GroupType => Boolean = (_: GroupType) => true)
  extends Param[GroupType](parent, name, doc, isValid) {

  override def jsonEncode(value: GroupType): String = {
    compact(render(GroupType.jValueEncode(value)))
  }
  override def jsonDecode(json: String): GroupType = {
    // Malformed JSON text makes parse throw before jValueDecode is reached.
    GroupType.jValueDecode(parse(json))
  }
}
