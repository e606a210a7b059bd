/*
 * A status definition made of an optional StatusRange and an optional PointsType, converted either
 * to an analytic-framework struct (toAF) or to json4s JSON and back. Both paths put range before
 * points and leave out whichever part is None; the range and point values themselves are built by
 * StatusRange and PointsType.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import com.qualara.analyticframework.api.parameters.ParamValue
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.ListParamValue
import com.qualara.analyticframework.api.parameters.values.StringParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class StatusItem(range: Option[StatusRange] = None, points: Option[PointsType] = None) {

  /**
   * range.toAF already carries its "range" name, while points become a list of string values.
   * Example: StatusItem(None, Some(Points(List("a", "b")))) gives a struct holding only points =
   * ["a", "b"].
   */
  private[spss] def toAF: ParamValue = {
    val params = range.toList.map(x => x.toAF) ++
      points.map {
        case t: Points =>
          List(new Parameter("points", new ListParamValue(t.points.map(new StringParamValue(_)): _*)))
      }.getOrElse(Nil)
    new StructParamValue(params: _*)
  }
}

object StatusItem {
  /**
   * PointsType encoding adds its own "points" key, so the output nests it:
   * {"points":{"points":["a"]}}; if both parts are None, the result is an empty object.
   */
  def jValueEncode(value: StatusItem) = {
    val json =
      (if (value.range.isDefined) ("range" -> StatusRange.jValueEncode(value.range.get)) else "" -> org.json4s.JNothing) ~
        (if (value.points.isDefined) ("points" -> PointsType.jValueEncode(value.points.get)) else "" -> org.json4s.JNothing)
    render(json)
  }

  /**
   * As in DefinedStatus, only a missing key gives None.
   */
  def jValueDecode(jValue: org.json4s.JValue): StatusItem = {
    val range: Option[StatusRange] = (jValue \ "range") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(StatusRange.jValueDecode(value))
    }
    val points: Option[PointsType] = (jValue \ "points") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(PointsType.jValueDecode(value))
    }
    StatusItem(range, points)
  }
}
