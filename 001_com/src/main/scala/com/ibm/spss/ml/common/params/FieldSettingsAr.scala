/*
 * Same shape as FieldSettings but without a field type: the optional field name list becomes a
 * "fieldSetting" struct parameter or JSON, and JSON decodes back.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StructParamValue
import org.json4s.JsonDSL._
import org.json4s.JValue
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonAST._

/**
 * case class for field settings
 *
 * @param fieldNameList Optional, field name list
 */
case class FieldSettingsAr(fieldNameList: Option[FieldNameList]) {

  private[spss] def toAF: Parameter = {
    val params = List(
      this.fieldNameList.map(d => d.toAF)
    )
    // With fieldNameList = None, the filter leaves nothing, so the struct is built from an empty
    // array.
    new Parameter("fieldSetting", new StructParamValue(params.filter(!_.isEmpty).map(_.get).toArray))
  }
}

object FieldSettingsAr {
  def jValueEncode(value: FieldSettingsAr): JValue = {
    // With no name list, the pair is "" -> JNothing, which json4s leaves out of the written JSON.
    val json = if (value.fieldNameList.isDefined) "fieldNameList" -> FieldNameList.jValueEncode(value.fieldNameList.get)
      else "" -> JNothing
    render(json)
  }

  def jValueDecode(jValue: JValue): FieldSettingsAr = {
    val fieldNameList = {
      jValue \ "fieldNameList" match {
        // An absent "fieldNameList" key gives None.
        case JNothing => None
        case y => Some(FieldNameList.jValueDecode(y))
      }
    }
    FieldSettingsAr(fieldNameList)
  }
}
