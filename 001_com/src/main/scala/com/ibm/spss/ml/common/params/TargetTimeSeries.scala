/*
 * Holds a nested list of strings and converts it both to a framework Parameter and to a JSON
 * object under the key targetTimeSeries.
 */
package com.ibm.spss.ml.common.params

import org.json4s.DefaultFormats
import org.json4s.JsonAST.{JString, JValue}
import org.json4s.JsonDSL.{pair2jvalue, seq2jvalue}
import org.json4s.jackson.JsonMethods.render

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue}

case class TargetTimeSeries(val targetTimeSeries: List[List[String]]) {
  
  private[spss] def toAF: Parameter = {
    // The nesting is kept, so List(List("a","b")) becomes one ListParamValue containing one
    // ListParamValue of two StringParamValues.
    new Parameter("targetTimeSeries", new ListParamValue(targetTimeSeries.map { x => new ListParamValue(x.map { y => new StringParamValue(y) }.toArray) }.toArray))
  }
  
}

object TargetTimeSeries {
  
  def jValueEncode(value: TargetTimeSeries): JValue = {
    val json = 
      ("targetTimeSeries" -> value.targetTimeSeries.map { _.map { JString(_) }})
    render(json)
  }
  
  def jValueDecode(jValue: JValue): TargetTimeSeries = {
    implicit val formats = DefaultFormats
    // Decoding mirrors jValueEncode, so {"targetTimeSeries":[["a","b"]]} yields
    // List(List("a","b")).
    val targetTimeSeries = (jValue \ "targetTimeSeries").extract[List[List[String]]]
    TargetTimeSeries(targetTimeSeries)
  }
    
}
