/*
 * Holds a nested list of target names plus optional outlier time points, and converts them into an
 * analytic-framework struct parameter and to and from JSON. toAF and jValueEncode each delegate
 * element conversion to OutlierTimePoint, and jValueDecode reverses jValueEncode's shape.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue, StructParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import org.json4s.JsonAST._
import org.json4s.jackson.JsonMethods._

case class TargetOutlierTimePoint(
    targetList: List[List[String]],
    outlierTimePoints: Option[List[OutlierTimePoint]] = None) {

    private[spss] def toAF: ParamValue = {
      val targetParams =
        // An empty targetList adds no targetList field at all, rather than an empty list.
        if (targetList.isEmpty) {
          List[Parameter]()
        } else List(new Parameter("targetList", new ListParamValue(
          targetList.map(x => {
            new ListParamValue(x.map(s => new StringParamValue(s)).toArray.asInstanceOf[Array[ParamValue]])
          }).toArray.asInstanceOf[Array[ParamValue]]
        )))
      // Both None and Some(Nil) omit the field, so the struct holds zero, one or two parameters.
      val outlierParams = if (outlierTimePoints.isDefined && outlierTimePoints.get.nonEmpty) {
        List(new Parameter("outlierTimePoints", new ListParamValue(outlierTimePoints.get.map(_.toAF).toArray)))
      } else List[Parameter]()
      new StructParamValue({targetParams ++ outlierParams}.toArray)
    }
}

object TargetOutlierTimePoint {
  def jValueEncode(value: TargetOutlierTimePoint): org.json4s.JsonAST.JValue = {
    import org.json4s.JsonDSL._
    val json = {
      ("targetList" ->
        JArray(value.targetList.map(w => JArray(w.map(JString(_)))))) ~
      {
        // For None, the empty key paired with JNothing is dropped by render, so the key is absent,
        // while Some(Nil) still writes an empty array.
        if (value.outlierTimePoints.isDefined) {
          "outlierTimePoints" ->
            JArray(value.outlierTimePoints.get.map(v => OutlierTimePoint.jValueEncode(v))
          )
        } else "" -> JNothing
      }
    }

    render(json)
  }

  def jValueDecode(jValue: JValue): TargetOutlierTimePoint = {
    import org.json4s._
    implicit val formats = org.json4s.DefaultFormats

    // A missing targetList yields JNothing, whose children are empty, so the result is an empty
    // list.
    val targetList = (jValue \ "targetList").children.map(x => {
      x.children.map(_.extract[String])
    })
    val outlierTimePoints = jValue \ "outlierTimePoints" match {
      // Only an absent key gives None, and a present array, even an empty one, gives Some.
      case JNothing => None
      case j => Some(j.children.map(OutlierTimePoint.jValueDecode(_)))
    }

    TargetOutlierTimePoint(targetList, outlierTimePoints)
  }
}
