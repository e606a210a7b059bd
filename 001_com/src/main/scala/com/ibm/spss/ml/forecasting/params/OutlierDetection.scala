package com.ibm.spss.ml.forecasting.params

import org.json4s.{DefaultFormats, Formats, JInt, JNothing, JValue}
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._

/**
 * Case class for Outlier Detection.
 * @param stdStartTime The index of the start time of the interval when a standard is applied.
 * @param stdEndTime  The index of the end  time of the interval when a standard is applied.
 * @param nonStdStartTime: The indices of the start times of the intervals when a different standard is applied.
  * @param nonStdEndTime: The indices of the end times of the intervals when a different standard is applied.
  * @param threshold The p-value for selecting outliers.
 */
case class OutlierDetection(
  stdStartTime: Option[Int] = None,
  stdEndTime: Option[Int] = None, 
  nonStdStartTime: List[Int] = Nil,
  nonStdEndTime: List[Int] = Nil,
  threshold: Double = 0.95
){
  /**
   * StructParameter which represents outlier detection for the AbstractTimeSeriesApp.
   */
  private[spss] def toAF: Parameter = {
    // build output
    var outlierDetectionParams = List(
      new Parameter("threshold", new RealParamValue(threshold))
    )

    // Empty lists and unset times are left out of the struct; only threshold is always sent.
    if (!this.nonStdStartTime.isEmpty) {
      outlierDetectionParams ++= List(
        new Parameter("nonStdStartTime", new ListParamValue(nonStdStartTime.map(x => new IntParamValue(x)).toArray:_*))
      )
    }

    if (!this.nonStdEndTime.isEmpty) {
      outlierDetectionParams ++= List(
        new Parameter("nonStdEndTime", new ListParamValue(nonStdEndTime.map(x => new IntParamValue(x)).toArray:_*))
      )
    }

    if (!this.stdStartTime.isEmpty) {
      outlierDetectionParams ++= List(
        new Parameter("stdStartTime", new IntParamValue(stdStartTime.get))
      )
    }

    if (!this.stdEndTime.isEmpty) {
        outlierDetectionParams ++= List(
          new Parameter("stdEndTime", new IntParamValue(stdEndTime.get))
        )
    }

    new Parameter("outlierDetection", new StructParamValue(outlierDetectionParams: _*))
  }

}

object OutlierDetection {
  
  def jValueEncode(value: OutlierDetection): JValue = {

    // Unlike toAF, empty lists are still written as []. An unset time becomes a JNothing field
    // under an empty key, which is dropped on output, so no key appears.
    val json =
      ("threshold" -> value.threshold) ~
      ("nonStdStartTime" -> value.nonStdStartTime) ~
      ("nonStdEndTime" -> value.nonStdEndTime) ~
      (if(value.stdStartTime.isDefined) ("stdStartTime" -> JInt(value.stdStartTime.get)) else ("" -> JNothing)) ~
      (if(value.stdEndTime.isDefined) ("stdEndTime" -> JInt(value.stdEndTime.get)) else ("" -> JNothing))

    render(json)
  }  
  
  def jValueDecode(jValue: JValue): OutlierDetection = {
    
    implicit val formats: Formats = DefaultFormats
    
    // A missing key gives None, so unset times stay unset through encode and decode.
    val stdStartTime = (jValue \ "stdStartTime").extractOpt[Int]
    val stdEndTime = (jValue \ "stdEndTime").extractOpt[Int]
    // A missing list decodes to Nil.
    val nonStdStartTime = (jValue \ "nonStdStartTime").extractOrElse[List[Int]](Nil)
    val nonStdEndTime = (jValue \ "nonStdEndTime").extractOrElse[List[Int]](Nil)
    // This field has no fallback: a missing threshold throws rather than taking the 0.95 default.
    val threshold = (jValue \ "threshold").extract[Double]
   
    OutlierDetection(
      stdStartTime,
      stdEndTime,
      nonStdStartTime,
      nonStdEndTime,
      threshold
    )    
    
  }
}
