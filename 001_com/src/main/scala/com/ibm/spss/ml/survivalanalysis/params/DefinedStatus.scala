/*
 * Holds up to four optional status definitions (failure, right-, left- and interval-censored),
 * each a StatusItem. toAF turns them into a nested analytic-framework Parameter tree, and the
 * companion turns them into json4s JSON and back. Each conversion passes the inner work to
 * StatusItem, which in turn uses StatusRange and PointsType, so the JSON and Parameter shapes nest
 * the same way.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class DefinedStatus(failure: Option[StatusItem] = None,
                         rightCensored: Option[StatusItem] = None,
                         leftCensored: Option[StatusItem] = None,
                         intervalCensored: Option[StatusItem] = None) {

  /**
   * Only defined options become children, always in the order failure, rightCensored,
   * leftCensored, intervalCensored; all-None gives an empty struct. Example: failure =
   * Some(StatusItem(Some(StatusRange(0, 1)))) gives definedStatus{failure{range{from 0.0, to
   * 1.0}}}.
   */
  private[spss] def toAF: Parameter = {
    val params = failure.toList.map(e => new Parameter("failure", e.toAF)) ++
      rightCensored.toList.map(e => new Parameter("rightCensored", e.toAF)) ++
      leftCensored.toList.map(e => new Parameter("leftCensored", e.toAF)) ++
      intervalCensored.toList.map(e => new Parameter("intervalCensored", e.toAF))
    new Parameter("definedStatus", new StructParamValue(params: _*))
  }
}

object DefinedStatus {
  /**
   * Absent options are paired with JNothing, which json4s leaves out of a rendered object, so only
   * defined statuses appear as keys.
   */
  def jValueEncode(value: DefinedStatus): org.json4s.JValue = {
    // the empty pair starts the chain of optional fields
    val json = ("" -> "") ~
      (if (value.failure.isDefined) ("failure" -> StatusItem.jValueEncode(value.failure.get)) else "" -> org.json4s.JNothing) ~
      (if (value.rightCensored.isDefined) ("rightCensored" -> StatusItem.jValueEncode(value.rightCensored.get)) else "" -> org.json4s.JNothing) ~
      (if (value.leftCensored.isDefined) ("leftCensored" -> StatusItem.jValueEncode(value.leftCensored.get)) else "" -> org.json4s.JNothing) ~
      (if (value.intervalCensored.isDefined) ("intervalCensored" -> StatusItem.jValueEncode(value.intervalCensored.get)) else "" -> org.json4s.JNothing)
    render(json)
  }

  /**
   * A status becomes None only when its key is missing; any present value, even JSON null, is
   * handed to StatusItem.jValueDecode.
   */
  def jValueDecode(jValue: org.json4s.JValue): DefinedStatus = {
    val failure: Option[StatusItem] = (jValue \ "failure") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(StatusItem.jValueDecode(value))
    }
    val rightCensored: Option[StatusItem] = (jValue \ "rightCensored") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(StatusItem.jValueDecode(value))
    }
    val leftCensored: Option[StatusItem] = (jValue \ "leftCensored") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(StatusItem.jValueDecode(value))
    }
    val intervalCensored: Option[StatusItem] = (jValue \ "intervalCensored") match {
      case org.json4s.JNothing =>
        None
      case value =>
        Some(StatusItem.jValueDecode(value))
    }
    DefinedStatus(failure, rightCensored, leftCensored, intervalCensored)
  }
}
