/*
 * A from/to pair of doubles, turned into a "range" struct of two real values for the analytic
 * framework, or into a two-key JSON object {"from": ..., "to": ...} and back.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import org.json4s.DefaultFormats
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.RealParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class StatusRange(from: Double, to: Double) {

  private[spss] def toAF: Parameter = {
    new Parameter("range", new StructParamValue(
      new Parameter("from", new RealParamValue(from)),
      new Parameter("to", new RealParamValue(to))
    ))
  }

}

object StatusRange {
  def jValueEncode(value: StatusRange): org.json4s.JValue = {
    val json =
      ("from" -> value.from) ~
        ("to" -> value.to)
    render(json)
  }

  /**
   * extract[Double] throws a json4s MappingException when either key is missing or cannot become a
   * double; from and to are used as given, with no ordering check.
   */
  def jValueDecode(jValue: org.json4s.JValue): StatusRange = {
    implicit val formats = DefaultFormats
    val from = (jValue \ "from").extract[Double]
    val to = (jValue \ "to").extract[Double]
    StatusRange(from, to)
  }
}
