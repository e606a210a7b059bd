/*
 * Holds a nested list of target name strings, three integer lists and a transformation type
 * string. toAF turns it into a struct parameter value for the analytic framework, and the
 * companion encodes and decodes it as json4s JSON for the Spark parameter's string form.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, StringParamValue, StructParamValue, IntParamValue }
import com.qualara.analyticframework.api.parameters.ParamValue
import com.qualara.analyticframework.api.parameters.Parameter
import org.json4s.JsonAST._
import org.json4s.jackson.JsonMethods._

case class TargetOrderList(
  val targetList: List[List[String]],
  val noSeasonal: List[Int] = Nil,
  val seasonal: List[Int] = Nil,
  val secondSeasonal: List[Int] = Nil,
  val transformationType: String = "none"
) {

  private[spss] def toAF: ParamValue = {

    // empty seasonal lists are left out of the struct
    val seq = Seq(
      Some(new Parameter(
        "targetList",
        new ListParamValue(targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray[ParamValue])).toArray[ParamValue])
      )),
      if (noSeasonal.isEmpty) None else Some(new Parameter("noSeasonal", new ListParamValue(noSeasonal.map(x => new IntParamValue(x)).toArray[ParamValue]))),
      if (seasonal.isEmpty) None else Some(new Parameter("seasonal", new ListParamValue(seasonal.map(x => new IntParamValue(x)).toArray[ParamValue]))),
      if (secondSeasonal.isEmpty) None else Some(new Parameter("secondSeasonal", new ListParamValue(secondSeasonal.map(x => new IntParamValue(x)).toArray[ParamValue]))),
      Some(new Parameter("transformationType", new StringParamValue(transformationType)))
    )
    // Keeps only defined entries, so with all three integer lists empty the struct has just
    // targetList and transformationType.
    new StructParamValue(seq.filter(_.isDefined).map(_.get).toArray)
  }
}

object TargetOrderList {

  /**
   * Writes every field, with empty lists as [], unlike toAF, so decoding restores them as Nil.
   */
  def jValueEncode(value: TargetOrderList): JValue = {
    import org.json4s.JsonDSL._
    val list: JObject = (
      "targetList" -> value.targetList.map { array =>
        array.map { element => new JString(element) }
      }
    ) ~
      ("noSeasonal" -> value.noSeasonal) ~
      ("seasonal" -> value.seasonal) ~
      ("secondSeasonal" -> value.secondSeasonal) ~
      ("transformationType" -> value.transformationType)
    render(list)
  }

  def jValueDecode(jValue: JValue): TargetOrderList = {
    implicit val formats = org.json4s.DefaultFormats
    // A missing targetList has no children and becomes an empty list; any inner element that is
    // not a JSON string makes extract throw.
    val targetList = (jValue \ "targetList").children.map { x => x.children.map(_.extract[String]) }
    // An absent or unextractable list falls back to Nil, matching the case class default.
    val noSeasonal = (jValue \ "noSeasonal").extractOrElse(List[Int]())
    val seasonal = (jValue \ "seasonal").extractOrElse(List[Int]())
    val secondSeasonal = (jValue \ "secondSeasonal").extractOrElse(List[Int]())
    // Required, unlike the lists: extract throws when the field is missing instead of using the
    // "none" default.
    val transformationType = (jValue \ "transformationType").extract[String]
    TargetOrderList(targetList, noSeasonal, seasonal, secondSeasonal, transformationType)
  }
}
