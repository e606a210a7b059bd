/*
 * Converts a target-group record with optional outlier time points into two forms: the analytic
 * framework's struct parameter value, and json4s JSON in both directions. Nested outlier entries
 * are handed to OutlierTimePoint's matching method in each form. The framework form leaves out
 * empty fields, but the JSON form always writes targetList.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters.values.{StringParamValue => AFStringParamValue, StructParamValue => AFStructParamValue}
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.{render, _}

case class TargetOutlierTimePoint(
  targetList: List[List[String]],
  outlierTimePoints: Option[List[OutlierTimePoint]] = None) {

  /**
   * Each field is added only when it has content. For example, an empty targetList with Some(Nil)
   * points gives a struct with no fields at all.
   */
  private[spss] def toAF: ParamValue = {
    val targetListParam: Seq[Parameter] = {
      if (targetList.isEmpty)
        Seq.empty
      else {
        val value = new ListParamValue(targetList.map(x => {
          new ListParamValue(x.map(new AFStringParamValue(_)).toArray)
        }).toArray)
        Seq(new Parameter("targetList", value))
      }
    }
    val outlierTimePointsParam: Seq[Parameter] = {
      if (outlierTimePoints.exists(_.nonEmpty)) {
        val value = new ListParamValue(outlierTimePoints.get.map(_.toAF).toArray)
        Seq(new Parameter("outlierTimePoints", value))
      } else
        Seq.empty
    }
    val params = targetListParam ++ outlierTimePointsParam
    new AFStructParamValue(params.toArray)
  }

}

object TargetOutlierTimePoint {

  def jValueEncode(value: TargetOutlierTimePoint): JValue = {
    val json: JObject =
      ("targetList" -> JArray(value.targetList.map(x => JArray(x.map(JString))))) ~
        (if (value.outlierTimePoints.isDefined) ("outlierTimePoints" -> JArray(value.outlierTimePoints.get.map(v => OutlierTimePoint.jValueEncode(v)))) else ("" -> JNothing))

    render(json)
  }

  def jValueDecode(jValue: JValue): TargetOutlierTimePoint = {
    implicit val formats = DefaultFormats

    val targetList: List[List[String]] = (jValue \ "targetList").children.map(_.children.map(v => v.extract[String]))
    // An absent key decodes to None and an empty array decodes to Some(Nil), which mirrors the
    // encoder.
    val outlierTimePoints: Option[List[OutlierTimePoint]] = jValue \ "outlierTimePoints" match {
      case m if m == JNothing => None
      case n => Some(n.children.map(v => OutlierTimePoint.jValueDecode(v)))
    }

    TargetOutlierTimePoint(targetList, outlierTimePoints)
  }

}
