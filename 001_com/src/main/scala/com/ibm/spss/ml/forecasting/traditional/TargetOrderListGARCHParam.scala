/*
 * A Spark ML Param holding a list of GARCH target settings, stored as a JSON array string. Each
 * element goes through TargetOrderListGARCH's encoder and decoder. The default validator accepts
 * any list.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

private[forecasting] class TargetOrderListGARCHParam(parent: Identifiable, name: String, doc: String,
                                                     isValid: List[TargetOrderListGARCH] => Boolean = (in: List[TargetOrderListGARCH]) => true)
  extends Param[List[TargetOrderListGARCH]](parent, name, doc, isValid) {

  /**
   * Encodes each element as a JObject and renders them compactly as one JSON array.
   */
  override def jsonEncode(value: List[TargetOrderListGARCH]): String = {
    val json = value.map { TargetOrderListGARCH.jValueEncode(_) }
    return compact(render(json))
  }

  override def jsonDecode(json: String): List[TargetOrderListGARCH] = {
    val jValue = parse(json)
    // Each child of the parsed top-level array is decoded as one element.
    jValue.children.map { TargetOrderListGARCH.jValueDecode(_) }
  }

}
