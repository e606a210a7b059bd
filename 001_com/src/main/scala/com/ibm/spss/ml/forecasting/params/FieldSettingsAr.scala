/*
 * Holds an optional field-name list and converts it two ways: toAF wraps it in a struct parameter
 * named "fieldSetting", while the companion turns it into a json4s value and back.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StructParamValue
import org.json4s.JsonAST._

case class FieldSettingsAr(
    fieldNameList: Option[FieldNameList]
) {
  private[spss] def toAF:Parameter = {
    val seq = 
      Seq(
        fieldNameList map (value => value.toAF)
      )
    // Drops absent entries, so with no list the struct is built empty rather than failing.
    val filtered = seq filter (param => ! param.isEmpty) map (param => param.get)
    new Parameter(
      "fieldSetting", 
      new StructParamValue(filtered:_*)
    )
  } 
}

object FieldSettingsAr {

  def jValueEncode(value: FieldSettingsAr): JValue = {
    import org.json4s.jackson.JsonMethods._
    // Without a list, the object holds one JNothing field, which json4s leaves out when printing,
    // so the result reads as {}.
    render(
      JObject(
        if (value.fieldNameList.isDefined) {
          "fieldNameList" -> FieldNameList.jValueEncode(value.fieldNameList.get)
        } else {
          "" -> JNothing
        }
      )
    )
  }
  
  def jValueDecode(jValue: JValue): FieldSettingsAr = {
    // Only a missing key gives None; any other value, JNull included, still goes to
    // FieldNameList.jValueDecode.
    val fieldNameList = jValue \ "fieldNameList" match {
      case JNothing => None
      case value: JValue => Some(FieldNameList.jValueDecode(value))
    }
    FieldSettingsAr(
      fieldNameList
    )
  }
}
