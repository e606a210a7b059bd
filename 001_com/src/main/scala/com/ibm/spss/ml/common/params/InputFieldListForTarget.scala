/*
 * Models one target's list of input field names and carries lists of these as a Spark ML
 * parameter. jsonEncode turns each entry into a JSON object with targetName and inputFieldList and
 * writes them as one compact array. jsonDecode parses that array back entry by entry. toAF
 * converts a single entry into the analytic framework's struct value.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue, StructParamValue}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods.{compact, parse, render}

case class InputFieldListForTarget(targetName: String, inputFieldList: List[String]) {
  /*
   * Convert to StructParamValue
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("targetName", new StringParamValue(targetName)),
      new Parameter("inputFieldList", new ListParamValue(inputFieldList.map(x => new StringParamValue(x)).toArray[StringParamValue].asInstanceOf[Array[ParamValue]]))
    )
  }
}

object InputFieldListForTarget {
  /*
  * For Json DSL
  */
  def jValueEncode(value: InputFieldListForTarget): org.json4s.JValue = {
    import org.json4s._

    val json = (
      ("targetName" -> value.targetName) ~
        ("inputFieldList" -> value.inputFieldList)
      )
    render(json)
  }

  def jValueDecode(jValue: org.json4s.JValue): InputFieldListForTarget = {
    // extract throws a MappingException when a key is absent or has the wrong type.
    implicit val formats: Formats = DefaultFormats
    val targetName = (jValue \ "targetName").extract[String]
    val inputFieldList = (jValue \ "inputFieldList").extract[List[String]]
    InputFieldListForTarget(targetName, inputFieldList)
  }
}

class InputFieldListForTargetParam(parent: Identifiable, name: String, doc: String,
                                   isValid: List[InputFieldListForTarget] => Boolean = (value: List[InputFieldListForTarget]) => true)
  extends Param[List[InputFieldListForTarget]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[InputFieldListForTarget]): String = {
    compact(render(value.map(w => InputFieldListForTarget.jValueEncode(w))))
  }

  override def jsonDecode(json: String): List[InputFieldListForTarget] = {
    // Only a top-level JSON array is accepted, so an empty list round-trips as []; an object or
    // scalar raises IllegalArgumentException.
    parse(json) match {
      case JArray(values) =>
        values.map(w => InputFieldListForTarget.jValueDecode(w))
      case _ =>
        throw new IllegalArgumentException(s"Cannot decode $json to List[InputFieldListForTarget].")
    }
  }
}
