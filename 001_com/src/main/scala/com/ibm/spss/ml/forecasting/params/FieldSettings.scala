/*
 * Pairs a field type string with an optional FieldNameList. It turns them into an
 * analytic-framework parameter, and into and out of JSON, handing the nested list to
 * FieldNameList's own converters.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters.Parameter
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._


case class FieldSettings(fieldNameList: Option[FieldNameList],
                         fieldType: String = "INCLUDED_TARGET_LIST") {

  // fieldType is always added as a child; the nested fieldNameList struct is added after it only
  // when present.
  private [spss] def toAF: Parameter = {
    new Parameter("fieldSetting",
      new StructParamValue(List(
        Some(new Parameter("fieldType", new StringParamValue(fieldType))),
        fieldNameList.map(d => d.toAF)
      ).filter(!_.isEmpty).map(x => x.get).toArray))
  }

}

object FieldSettings {
  def jValueEncode(value: FieldSettings): JValue = {
    // The ~ merge places the nested object under fieldNameList. Without one, the empty-key
    // JNothing pair is dropped when rendered.
    val json = (
      "fieldType" -> value.fieldType
      ) ~ (
      if (value.fieldNameList.isDefined) {
        ("fieldNameList" -> FieldNameList.jValueEncode(value.fieldNameList.get))
      } else {
        "" -> JNothing
      })
    render(json)
  }

  def jValueDecode(jValue: JValue): FieldSettings = {
    implicit val formats: Formats = DefaultFormats

    // extract throws when fieldType is missing, because the constructor's default value is not
    // used here.
    val fieldType = (jValue \ "fieldType").extract[String]
    val fieldNameList = jValue \ "fieldNameList" match {
      // Only an absent key gives None. Any other value, even JSON null, goes to
      // FieldNameList.jValueDecode.
      case JNothing => None
      case value: JValue => Some(FieldNameList.jValueDecode(value))
    }
    new FieldSettings(
      fieldNameList = fieldNameList,
      fieldType = fieldType
    )
  }
}
