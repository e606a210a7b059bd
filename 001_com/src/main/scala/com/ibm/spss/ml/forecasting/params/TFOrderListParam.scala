/*
 * A Spark ML parameter holding a list of TFOrderList values, saved as one compact JSON array whose
 * elements TFOrderList.jValueEncode writes and jValueDecode reads.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.{compact, parse, render}

class TFOrderListParam(parent: Identifiable,
                       name: String,
                       doc: String,
                       isValid: List[TFOrderList] => Boolean = (_: List[TFOrderList]) => true)
  extends Param[List[TFOrderList]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TFOrderList]): String = {
    val json = value.map(f => {
      TFOrderList.jValueEncode(f)
    })
    compact(render(JArray(json)))
  }

  override def jsonDecode(json: String): List[TFOrderList] = {
    // Each element of the parsed array decodes in order, so the list round-trips through
    // jsonEncode.
    parse(json).children.map(f => {
      TFOrderList.jValueDecode(f)
    })
  }
}
