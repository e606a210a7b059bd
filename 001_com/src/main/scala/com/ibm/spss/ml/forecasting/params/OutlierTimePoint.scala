/*
 * Holds one outlier definition as three lists of time points plus an outlier type, and converts it
 * two ways. toAF builds an analytic-framework struct parameter, while the companion object reads
 * and writes the same four fields as json4s JSON. Decoding fills absent lists with empty ones, so
 * output of jValueEncode decodes back to an equal value.
 */
package com.ibm.spss.ml.forecasting.params

import org.json4s._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._

/**
 * Outlier definition for outlier point formula 
 */
case class OutlierTimePoint(
  val timePoints: List[Int] = Nil,
  val stdTimePoints: List[Int] = Nil,
  val nonStdTimePoints: List[List[Int]] = Nil,
  val outlierType: String = "additive"
  ) {
  
  private[spss] def toAF: ParamValue = {
    // Empty lists add no parameter, but outlierType is always appended last; for timePoints
    // List(3,7) and other defaults the struct holds timePoints [3,7] then outlierType "additive".
    val code = 
      (if (timePoints.isEmpty) Nil else List(new Parameter("timePoints", new ListParamValue(timePoints.map(new IntParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])))) ++
      (if (stdTimePoints.isEmpty) Nil else List(new Parameter("stdTimePoints", new ListParamValue(stdTimePoints.map(new IntParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])))) ++
      (if (nonStdTimePoints.isEmpty) Nil else List(new Parameter("nonStdTimePoints", 
        new ListParamValue(nonStdTimePoints.map(x => new ListParamValue(x.map(new IntParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])).toArray.asInstanceOf[Array[ParamValue]])))) ++
      List(new Parameter("outlierType", new StringParamValue(outlierType)))
    new StructParamValue(code.toArray)
  }
}

object OutlierTimePoint {
  import org.json4s.JsonDSL._
  
  def jValueDecode(jValue: JValue): OutlierTimePoint = {
    implicit val formats = org.json4s.DefaultFormats
    // Absent or unextractable list fields fall back to empty lists.
    val timePoints = (jValue \ ("timePoints")).extractOrElse(List[Int]())
    val stdTimePoints = (jValue \ ("stdTimePoints")).extractOrElse(List[Int]())
    val nonStdTimePoints = (jValue \ ("nonStdTimePoints")).extractOrElse(List[List[Int]]())
    // Unlike the lists, outlierType has no fallback, so extract throws when it is missing.
    val outlierType = (jValue \ ("outlierType")).extract[String]
    OutlierTimePoint(timePoints, stdTimePoints, nonStdTimePoints, outlierType)
  }
    
  def jValueEncode(value: OutlierTimePoint): JValue =  { 
    // All four fields are written even when empty, unlike toAF, so empty lists appear as empty
    // JSON arrays.
    val json = (
      ("outlierType" -> value.outlierType) ~
      ("timePoints" -> value.timePoints) ~
      ("stdTimePoints" -> value.stdTimePoints) ~
      ("nonStdTimePoints" -> value.nonStdTimePoints.map( _.map(JInt(_))))    
    )
    render(json)
  }
}
