/*
 * Holds one transfer function's target and predictor name groups, its non-seasonal and seasonal
 * orders, a transformation type and a delay. It converts that to a framework struct parameter and
 * to and from JSON. TFOrderListParam exposes a list of these as a Spark ML Param, storing it as a
 * JSON array of the objects built by jValueEncode and read back by jValueDecode.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.values.{IntParamValue, ListParamValue, StringParamValue, StructParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.DefaultFormats
import org.json4s.JsonAST.{JString, JValue}
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

case class TFOrderList(targetList: List[List[String]],
                       predictorList: List[List[String]],
                       noSeasonal: List[Int] = Nil,
                       seasonal: List[Int] = Nil,
                       transformationType: String = "none",
                       delay: Int = 0) {

  private[spss] def toAF : ParamValue = {
      // parameters are prepended and reversed at the end to keep declaration order
      var seq: List[Parameter] = Nil
      seq ::= new Parameter("targetList", new ListParamValue(targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray[ParamValue])).toArray[ParamValue]))
      seq ::= new Parameter("predictorList", new ListParamValue(predictorList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray[ParamValue])).toArray[ParamValue]))
      // Empty order lists are left out of the struct entirely, unlike the JSON form, which always
      // writes noSeasonal and seasonal, even as empty arrays.
      seq = if (noSeasonal.isEmpty) seq else new Parameter("noSeasonal",
        new ListParamValue(noSeasonal.map(x => new IntParamValue(x.toLong)).toArray[ParamValue])) :: seq
      seq = if (seasonal.isEmpty) seq else new Parameter("seasonal",
        new ListParamValue(seasonal.map(x => new IntParamValue(x.toLong)).toArray[ParamValue])) :: seq
      seq ::= new Parameter("transformationType", new StringParamValue(transformationType))
      seq ::= new Parameter("delay", new IntParamValue(delay.toLong))
      // Reversing the prepended list yields targetList, predictorList, noSeasonal and seasonal
      // when present, transformationType, then delay.
      new StructParamValue(seq.reverse.toArray)
  }

}

object TFOrderList {

  def jValueEncode(value: TFOrderList): JValue = {
    // Each ~ merges a field into one JObject, so targetList List(List("a","b")) becomes
    // [["a","b"]].
    val json = ("targetList" -> value.targetList.map(_.map(JString))) ~
      ("predictorList" -> value.predictorList.map(_.map(JString))) ~
      ("noSeasonal" -> value.noSeasonal) ~
      ("seasonal" -> value.seasonal) ~
      ("transformationType" -> value.transformationType) ~
      ("delay" -> value.delay)
    render(json)
  }

  def jValueDecode(jValue: JValue): TFOrderList = {
    implicit val formats = DefaultFormats

    // A missing key gives JNothing, whose children are empty, so an absent list decodes to Nil
    // rather than failing.
    val targetList = (jValue \ "targetList").children.map(_.children.map(_.extract[String]))
    val predictorList = (jValue \ "predictorList").children.map(_.children.map(_.extract[String]))
    // extractOrElse falls back to Nil when the key is absent, matching the omitted struct entries.
    val noSeasonal = (jValue \ "noSeasonal").extractOrElse[List[Int]](Nil)
    val seasonal = (jValue \ "seasonal").extractOrElse[List[Int]](Nil)
    // The case-class defaults are not applied here: a missing transformationType or delay makes
    // extract throw.
    val transformationType = (jValue \ "transformationType").extract[String]
    val delay = (jValue \ "delay").extract[Int]

    TFOrderList(targetList, predictorList, noSeasonal, seasonal, transformationType, delay)
  }
}

class TFOrderListParam(parent: Identifiable,
                       name: String,
                       doc: String,
                       isValid: (List[TFOrderList]) => Boolean = (in: List[TFOrderList]) => true)
  extends Param[List[TFOrderList]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TFOrderList]): String = {
    val json = value.map {
      TFOrderList.jValueEncode
    }
    compact(render(json))
  }

  override def jsonDecode(json: String): List[TFOrderList] = {
    // Each element of the top-level array is decoded separately, in order.
    parse(json).children.map(TFOrderList.jValueDecode)
  }
}
