/*
 * Spark ML parameter holding a list of GarchTargetOrderList, stored as one compact JSON array
 * whose elements the companion object encodes and decodes one by one.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

class GarchTargetOrderListParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: List[GarchTargetOrderList] => Boolean = (value: List[GarchTargetOrderList]) => true)
  extends Param[List[GarchTargetOrderList]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[GarchTargetOrderList]): String = {
    val json: List[JValue] = value.map { GarchTargetOrderList.jValueEncode(_) }
    compact(render(json))
  }

  override def jsonDecode(json: String): List[GarchTargetOrderList] = {
  
    // An empty JSON array yields Nil, so an empty list round-trips; element order is kept.
    val jValues = parse(json).children
    
    jValues.map { 
      jValue => GarchTargetOrderList.jValueDecode(jValue)
    }
  }

}
