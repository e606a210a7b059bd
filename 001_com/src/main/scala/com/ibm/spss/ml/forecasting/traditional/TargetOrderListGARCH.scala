/*
 * Converts GARCH target settings to and from json4s JSON. The case class holds nested target name
 * lists, four model orders and an optional nested exclude list. The companion's encoder writes
 * each field under its own name. The decoder reads the same keys back, so a value that is encoded
 * and then decoded keeps its fields.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
 * Each order defaults to -1 when it is not given, and the exclude list defaults to None.
 */
private[forecasting] case class TargetOrderListGARCH(val targetList: List[List[String]], 
                                     val arOrder: Int = -1,  
                                     val maOrder: Int = -1, 
                                     val garchPOrder: Int = -1,
                                     val garchQOrder: Int = -1,
                                     val targetExcludeList: Option[List[List[String]]] = None) {}

private[forecasting] object TargetOrderListGARCH {
  def jValueEncode(value: TargetOrderListGARCH): JValue = {
    // JsonDSL's ~ merges the pairs into one JObject, and each inner target list becomes an array
    // of JString.
    val json = (
        "targetList" -> value.targetList.map{ _.map(JString(_)) }) ~ 
        ("arOrder" -> value.arOrder) ~ 
        ("maOrder" -> value.maOrder) ~ 
        ("garchPOrder" -> value.garchPOrder) ~
        ("garchQOrder" -> value.garchQOrder) ~
        // an empty field holding JNothing is dropped when rendered
        (if (value.targetExcludeList.isDefined) ("targetExcludeList" -> JArray(value.targetExcludeList.get.map{ w => JArray(w.map(JString(_))) }))
        else "" -> JNothing)
    render(json)
  }

  /**
   * A missing "targetList" gives an empty list, because JNothing has no children. A missing order
   * field makes extract[Int] throw.
   */
  def jValueDecode(jValue: JValue): TargetOrderListGARCH = {
    implicit val formats = DefaultFormats
    val targetList = (jValue \ "targetList").children.map{ _.children.map{ _.extract[String] } };
    val targetExcludeList = getOption2List("targetExcludeList", jValue)
    val arOrder = (jValue \ "arOrder").extract[Int]
    val maOrder = (jValue \ "maOrder").extract[Int] 
    val garchPOrder = (jValue \ "garchPOrder").extract[Int] 
    val garchQOrder = (jValue \ "garchQOrder").extract[Int] 

    TargetOrderListGARCH(targetList, arOrder, maOrder, garchPOrder, garchQOrder, targetExcludeList)
  }

  /**
   * Returns None when the key is absent or null. Otherwise it extracts a list of string lists,
   * e.g. [["a","b"]] becomes Some(List(List("a","b"))).
   */
  def getOption2List(key: String, jValue: JValue) = {
    implicit val formats = DefaultFormats
    (jValue \ key) match { 
      case JNothing | JNull => None
      case doubleList => Some(doubleList.extract[List[List[String]]]) 
    }    
  }   
}
