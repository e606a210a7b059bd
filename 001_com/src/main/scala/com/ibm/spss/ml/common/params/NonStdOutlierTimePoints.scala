/*
 * Wraps nested lists of integer time points and converts them into a framework parameter named
 * nonStdOutlierTimePoints holding a list of integer lists, and to and from JSON under that single
 * key as a nested integer array.
 */
package com.ibm.spss.ml.common.params

import org.json4s.DefaultFormats
import org.json4s.JsonAST.JValue
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.ParamValue
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values._

case class NonStdOutlierTimePoints(nonStdOutlierTimePoints: List[List[Int]]) {

  private[spss] def toAF: Parameter = {
    // Scala arrays are invariant, so the casts state each inner and outer array's element type as
    // ParamValue, the type ListParamValue takes.
    new Parameter("nonStdOutlierTimePoints",
      new ListParamValue(
        nonStdOutlierTimePoints.map(s => new ListParamValue(
          s.map(new IntParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])).toArray.asInstanceOf[Array[ParamValue]]))
  }
}

object NonStdOutlierTimePoints {

  import org.json4s.JsonDSL._

  def jValueEncode(value: NonStdOutlierTimePoints): JValue = {
    val json = (
      "nonStdOutlierTimePoints" -> value.nonStdOutlierTimePoints.map(_.map(org.json4s.JsonAST.JInt(_))))
    render(json)
  }

  def jValueDecode(jValue: JValue): NonStdOutlierTimePoints = {
    implicit val formats = DefaultFormats

    // The order and length of each inner list are kept, so [[1,2],[5]] round-trips unchanged
    // through jValueEncode.
    val nonStdOutlierTimePoints = (jValue \ "nonStdOutlierTimePoints").extract[List[List[Int]]]

    NonStdOutlierTimePoints(nonStdOutlierTimePoints)
  }
}
