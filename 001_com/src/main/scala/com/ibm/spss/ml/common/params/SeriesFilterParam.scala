/*
 * Param holding nested lists of SeriesFilter, stored as a JSON array of arrays.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

class SeriesFilterParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: ((List[List[SeriesFilter]]) => Boolean) = (_: List[List[SeriesFilter]]) => true)
  extends Param[List[List[SeriesFilter]]](parent, name, doc, isValid) {
  override def jsonEncode(value: List[List[SeriesFilter]]): String = {
    // JsonDSL's implicit conversion renders the nested lists as nested arrays, so List(List(a, b),
    // List(c)) becomes [[a,b],[c]].
    val json = value.map(_.map(odr => {
      SeriesFilter.jValueEncode(odr)
    }))
    compact(render(json))
  }
  override def jsonDecode(json: String): List[List[SeriesFilter]] = {
    val jValue = parse(json)
    // Order is kept on both levels, and [] decodes to Nil.
    jValue.children.map(_.children.map(odr => {
      SeriesFilter.jValueDecode(odr)
    }))
  }
}
