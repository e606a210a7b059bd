/*
 * Wraps the targets as nested string lists and converts them two ways: into an analytic-framework
 * parameter named targetTimeSeries, and to and from a JSON object keyed targetTimeSeries.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter => AF_Parameter}
import org.json4s.JsonAST.JString
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

case class TargetTimeSeries(targetTimeSeries: List[List[String]]) {

  private[spss] def toAF: AF_Parameter = {
    // Each inner list becomes a ListParamValue of StringParamValue entries, and the outer list
    // becomes a ListParamValue of those; both arrays are cast to Array[ParamValue], the element
    // type handed to ListParamValue.
    new AF_Parameter("targetTimeSeries",
      new ListParamValue(
        targetTimeSeries.map(
          s =>
            new ListParamValue(
              s.map(
                x =>
                  new StringParamValue(x)).toArray[StringParamValue].asInstanceOf[Array[ParamValue]]))
          .toArray[ListParamValue].asInstanceOf[Array[ParamValue]]))
  }
}

object TargetTimeSeries {
  def jValueEncode(value: TargetTimeSeries): JValue = {
    val json = "targetTimeSeries" -> value.targetTimeSeries.map { s => s.map{JString(_)}}
    render(json)
  }

  def jValueDecode(jValue: JValue): TargetTimeSeries = {
    implicit val formats: Formats = DefaultFormats
    // For example, {"targetTimeSeries":[["a","b"],["c"]]} yields List(List("a","b"), List("c")).
    val targetTimeSeries = (jValue\"targetTimeSeries").extract[List[List[String]]]
    new TargetTimeSeries(targetTimeSeries)
  }
}
