/*
 * Holds a field type and an optional field name list, and turns them into a framework struct
 * parameter named "fieldSetting" or into JSON and back. toAF makes a list of optional child
 * parameters and keeps only the defined ones. jValueEncode and jValueDecode mirror each other: the
 * "fieldNameList" key appears only when a name list is set.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{StringParamValue, StructParamValue}
import org.json4s.JValue
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s.DefaultFormats
import org.json4s.JsonAST._

/**
 * case class for field settings
 *
 * @param fieldType string to indicate field type, "INCLUDED_TARGET_LIST" by default
 * @param fieldNameList Optional, field name list
 */
case class FieldSettings(
   fieldType: String = "INCLUDED_TARGET_LIST",
   fieldNameList: Option[FieldNameList]) {

  private[spss] def toAF: Parameter = {
    val params = List(
      Some(new Parameter("fieldType", new StringParamValue(this.fieldType))),
      this.fieldNameList.map(d => d.toAF)
    )

    // Undefined entries are dropped before unwrapping, so the struct has one or two children; with
    // fieldNameList = None it holds only "fieldType".
    new Parameter("fieldSetting", new StructParamValue(params.filter(!_.isEmpty).map(_.get).toArray))
  }
}

object FieldSettings {
  def jValueEncode(value: FieldSettings): JValue = {
    // With no name list, the second pair is "" -> JNothing, and json4s leaves JNothing values out
    // of the written JSON.
    val json = (
      ("fieldType" -> value.fieldType) ~
      (if (value.fieldNameList.isDefined) "fieldNameList" -> FieldNameList.jValueEncode(value.fieldNameList.get)
      else "" -> JNothing)
    )
    render(json)
  }

  def jValueDecode(jValue: JValue): FieldSettings = {
    implicit val formats = DefaultFormats
    // A missing "fieldType" makes extract throw rather than fall back to the constructor default.
    val fieldType = (jValue \ "fieldType").extract[String]
    val fieldNameList = {
      jValue \ "fieldNameList" match {
        // Only an absent key yields None; any present value, even JSON null, is passed to
        // FieldNameList.jValueDecode.
        case JNothing => None
        case y => Some(FieldNameList.jValueDecode(y))
      }
    }
    FieldSettings(fieldType, fieldNameList)
  }
}
