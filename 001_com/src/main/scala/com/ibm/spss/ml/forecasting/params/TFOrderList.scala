/*
 * Holds the per-series model settings (target and predictor name groups, nonseasonal and seasonal
 * orders, transformation type and delay) as an immutable value. It has two outputs that use
 * different key names. toAF builds the analytic-framework struct. The companion object converts
 * the value to and from json4s JSON, which TFOrderListParam uses for persistence.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.values.{IntParamValue, ListParamValue, StringParamValue, StructParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.render

case class TFOrderList(val targetList: List[List[String]],
                       val predictorList: List[List[String]],
                       val nonSeasonal: List[Int] = Nil,
                       val seasonal: List[Int] = Nil,
                       val transType: String = "none",
                       val delay: Int = 0) extends Serializable {
  /**
   * Builds a struct whose entries, after the reverse, run targetList, predictorList, noSeasonal,
   * seasonal, transformationType, delay. An empty nonSeasonal or seasonal list is left out, so
   * with both empty the struct has four entries.
   */
  private[spss] def toAF: ParamValue = {
    // parameters are prepended here, so the list is reversed at the end
    var content = List[Parameter]()
    content = new Parameter("targetList", new ListParamValue(
      targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray[ParamValue])).toArray[ParamValue]
    )) :: content
    content = new Parameter("predictorList", new ListParamValue(
      predictorList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray[ParamValue])).toArray[ParamValue]
    )) :: content
    content = if (nonSeasonal.isEmpty) content else new Parameter("noSeasonal", new ListParamValue(
      nonSeasonal.map(x => new IntParamValue(x.toLong)).toArray[ParamValue])) :: content
    content = if (seasonal.isEmpty) content else new Parameter("seasonal", new ListParamValue(
      seasonal.map(x => new IntParamValue(x.toLong)).toArray[ParamValue])) :: content
    content = new Parameter("transformationType", new StringParamValue(transType)) :: content
    content = new Parameter("delay", new IntParamValue(delay.toLong)) :: content
    new StructParamValue(content.reverse.toArray)
  }
}

object TFOrderList {
  /**
   * Writes every field under its Scala name, including empty order lists as empty arrays, so
   * jValueDecode can read back exactly these keys.
   */
  def jValueEncode(value: TFOrderList): JValue = {
    val json: JObject =
      ("targetList" -> value.targetList.map(_.map(JString(_)))) ~
        ("predictorList" -> value.predictorList.map(_.map(JString(_)))) ~
        ("nonSeasonal" -> value.nonSeasonal) ~
        ("seasonal" -> value.seasonal) ~
        ("transType" -> value.transType) ~
        ("delay" -> value.delay)
    render(json)
  }

  def jValueDecode(jValue: JValue): TFOrderList = {
    implicit val formats: Formats = DefaultFormats
    // An absent key yields JNothing, whose children are empty, so a missing target or predictor
    // list decodes to Nil; a non-string element makes extract throw.
    val targetList = (jValue \ "targetList").children.map(_.children.map(_.extract[String]))
    val predictorList = (jValue \ "predictorList").children.map(_.children.map(_.extract[String]))
    // A missing order list falls back to empty, matching the constructor default.
    val nonSeasonal = (jValue \ "nonSeasonal").extractOrElse[List[Int]](List())
    val seasonal = (jValue \ "seasonal").extractOrElse[List[Int]](List())
    // Unlike the order lists, transType and delay are required here, and extract throws when
    // either is missing or has the wrong type.
    val transType = (jValue \ "transType").extract[String]
    val delay = (jValue \ "delay").extract[Int]
    TFOrderList(targetList, predictorList, nonSeasonal, seasonal, transType, delay)
  }
}
