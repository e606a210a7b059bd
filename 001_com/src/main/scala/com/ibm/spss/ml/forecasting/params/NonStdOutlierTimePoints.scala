/*
 * Holds groups of integer time points and converts them into a nested analytic-framework list
 * parameter, or to and from a one-field JSON object whose encoder and decoder share the field
 * name.
 */
package com.ibm.spss.ml.forecasting.params

import org.json4s.JsonAST.{JValue, JInt}
import org.json4s.JsonDSL._
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import com.qualara.analyticframework.api.parameters.values._
import org.json4s._

case class NonStdOutlierTimePoints(nonStdOutlierTimePoints: List[List[Int]]) extends Serializable {
  private[spss] def toAF: Parameter = {
    new Parameter("nonStdOutlierTimePoints", new ListParamValue(
      nonStdOutlierTimePoints.map {
        // Scala arrays are invariant, so the Array[IntParamValue] is cast to Array[ParamValue] to
        // fit ListParamValue.
        s => new ListParamValue(s.map(new IntParamValue(_)).toArray[IntParamValue].asInstanceOf[Array[ParamValue]])
      }.toArray[ListParamValue].asInstanceOf[Array[ParamValue]]
    ))
  }
}

object NonStdOutlierTimePoints {

  def jValueEncode(value: NonStdOutlierTimePoints): JValue = {
    import org.json4s.jackson.JsonMethods._
    val json = "nonStdOutlierTimePoints" -> value.nonStdOutlierTimePoints.map(x => x.map(JInt(_)))
    render(json)
  }

  def jValueDecode(jValue: JValue): NonStdOutlierTimePoints = {
    implicit val formats = DefaultFormats
    // For example, a field value of [[1,2],[5]] gives List(List(1,2),List(5)).
    val nonStdOutlierTimePoints = (jValue \ "nonStdOutlierTimePoints").extract[List[List[Int]]]
    NonStdOutlierTimePoints(nonStdOutlierTimePoints)
  }
}
