/*
 * Describes a group of target series, each given as a list of strings, together with AR, MA and
 * GARCH orders, and converts it to and from a json4s JValue. The companion writes the exclusion
 * list only when it is present. On decoding, a missing or null exclusion key becomes None.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

case class GarchTargetOrderList(

    val targetList: List[List[String]],
    val arOrder: Int = -1,
    val maOrder: Int = -1,
    val garchPOrder: Int = -1,
    val garchQOrder: Int = -1,

    val targetExcludeList: Option[List[List[String]]] = None
)

object GarchTargetOrderList {

  def jValueEncode(value: GarchTargetOrderList): JValue = {
    val json = (
      ("targetList" -> value.targetList.map { list => list.map(JString(_)) }) ~
      ("arOrder" -> value.arOrder) ~
      ("maOrder" -> value.maOrder) ~
      ("garchPOrder" -> value.garchPOrder) ~
      ("garchQOrder" -> value.garchQOrder) ~ (
        if (value.targetExcludeList.isDefined)
          ("targetExcludeList", JArray(
              value.targetExcludeList.get.map { 
                targetCategories => {
                  JArray(targetCategories.map(category => JString(category)))
                }
              }
          )
        ) 
        // a JNothing field is left out when rendered
        else ("" -> JNothing)
      )
    )
    
    render(json)
  }

  def jValueDecode(jValue: JValue): GarchTargetOrderList = {
    implicit val formats = DefaultFormats
    
    // Children of a missing key form an empty list, so an absent targetList decodes as empty
    // instead of failing; a non-string entry makes extract throw.
    val targetList = (jValue \ "targetList").children.map { 
      list => list.children.map(_.extract[String])
    }

    val targetExcludeList = getOption2List("targetExcludeList", jValue)
    
    // Every order key is required here: a missing key makes extract[Int] throw, even though the
    // case class gives each order a default of -1.
    val arOrder = (jValue \ "arOrder").extract[Int]
    val maOrder = (jValue \ "maOrder").extract[Int]
    val garchPOrder = (jValue \ "garchPOrder").extract[Int]
    val garchQOrder = (jValue \ "garchQOrder").extract[Int]
    
    GarchTargetOrderList(
        targetList, arOrder, maOrder, garchPOrder, garchQOrder, targetExcludeList) 
  }
  
  def getOption2List(key: String, jValue: JValue): Option[List[List[String]]] = {
    implicit val formats = DefaultFormats
    val value = jValue \ key
    // An explicit JSON null is treated like an absent key, so both decode to None and round-trip
    // with the encoder's omission.
    if (value != JNothing && value != JNull) Some(value.extract[List[List[String]]]) else None
  }
}
