package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonAST._
import org.json4s.jackson.JsonMethods._

class TargetOrderListParam(parent: Identifiable, name: String, doc: String, isValid: List[TargetOrderList] => Boolean = (in: List[TargetOrderList]) => true)
  extends Param[List[TargetOrderList]](parent, name, doc, isValid) {

  /**
   * @return a JSON serialization representing the parameter
   */
  override def jsonEncode(value: List[TargetOrderList]): String = {
    // Writes one compact JSON array with one object per element, in list order.
    compact(render(
      JArray(value.map(TargetOrderList.jValueEncode))
    ))
  }

  /**
   *
   * @param json a JSON serialization representing the parameter
   * @return the parameter that was encoded in the JSON string
   */
  override def jsonDecode(json: String): List[TargetOrderList] = {
    // Each top-level element is decoded separately, and an empty array gives Nil.
    parse(json).children.map(TargetOrderList.jValueDecode)
  }
}
