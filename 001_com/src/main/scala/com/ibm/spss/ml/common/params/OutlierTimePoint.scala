package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

/**
 * parameter for outlier time point
 * @param timePoints outlier time points
 * @param stdTimePoints outlier time points for standard types
 * @param nonStdTimePoints outlier time points for non-standard varying types
 * @param outlierType outlier type, additive by default
 */
case class OutlierTimePoint(
    timePoints: List[Int] = Nil,
    stdTimePoints: List[Int] = Nil,
    nonStdTimePoints: List[List[Int]] = Nil,
    outlierType: String = "additive") {

  private[spss]def toAF: ParamValue = {
    // Empty lists are left out of the struct entirely, while outlierType is always present and
    // comes last.
    val timeP: List[Parameter] = timePoints match {
      case Nil => Nil
      case x => List(new Parameter("timePoints", new ListParamValue(x.map(new IntParamValue(_)).toArray)))
    }
    val stdP: List[Parameter] = stdTimePoints match {
      case Nil => Nil
      case x => List(new Parameter("stdTimePoints", new ListParamValue(x.map(new IntParamValue(_)).toArray)))
    }
    // Only an empty outer list is skipped; empty inner lists still become empty ListParamValues.
    val nonStdP: List[Parameter] = nonStdTimePoints match {
      case Nil => Nil
      case x =>
        List(new Parameter(
          "nonStdTimePoints",
          new ListParamValue(x.map(y =>
            new ListParamValue(y.map(new IntParamValue(_)).toArray)).toArray)))
    }
    val params = timeP ++ stdP ++ nonStdP ++ List(new Parameter("outlierType", new StringParamValue(outlierType)))
    new StructParamValue(params.toArray)
  }
}

object OutlierTimePoint {
  /**
   * Used when write the object
   * @param value the OutlierTimePoint
   * @return the rendered JSON value
   */
  def jValueEncode(value: OutlierTimePoint): JValue = {
    // Empty lists are still written as [], and jValueDecode reads them back as Nil.
    val json = (
      ("outlierType" -> value.outlierType) ~
      ("timePoints" -> value.timePoints) ~
      ("stdTimePoints" -> value.stdTimePoints) ~
      ("nonStdTimePoints" -> value.nonStdTimePoints.map(_.map(JInt(_))))
    )
    render(json)
  }
  /**
   * Used when read the object
   * @param jValue the JSON value
   * @return the OutlierTimePoint
   */
  def jValueDecode(jValue: JValue): OutlierTimePoint = {
    implicit val formats = DefaultFormats
    // Absent list fields decode to empty lists, matching the case-class defaults.
    val timePoints = (jValue \ "timePoints").extractOrElse(List[Int]())
    val stdTimePoints = (jValue \ "stdTimePoints").extractOrElse(List[Int]())
    val nonStdTimePoints = (jValue \ "nonStdTimePoints").extractOrElse(List[List[Int]]())
    // Unlike the list fields, outlierType has no fallback: extract throws when the field is
    // absent, so the "additive" default never applies here.
    val outlierType = (jValue \ "outlierType").extract[String]
    new OutlierTimePoint(timePoints, stdTimePoints, nonStdTimePoints, outlierType)
  }
}
