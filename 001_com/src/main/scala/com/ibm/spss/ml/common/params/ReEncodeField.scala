/*
 * Holds a field re-encoding setting and converts it two ways: into a nested Parameter tree for the
 * analytic framework through the toAF methods, and into JSON through the companion objects.
 * ReEncodeField holds the field names, an optional NominalField, and lists of OrdinalField and
 * FlagField. Each of these builds its own part of either form. ReEncodeField's jValueEncode and
 * jValueDecode call the nested types' pairs. ReEncodeFieldParam routes Spark's string jsonEncode
 * and jsonDecode through those pairs.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue, StructParamValue}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s.{DefaultFormats, _}

/*
 *   Param helper class for reencoding field
 */
case class ReEncodeField(
  reencodeFieldNameList: List[String],
  nominalField: Option[NominalField] = None,
  ordinalFields: List[OrdinalField] = List.empty,
  flagFields: List[FlagField] = List.empty
) {
  /**
   * Builds a struct named reencodeFieldSetting whose three list entries are present even when
   * empty. Each element is cast to ParamValue so the arrays fit the varargs ListParamValue
   * constructor.
   */
  private[spss] def toAF: Parameter = {
    val params0 = List(
      new Parameter("reencodeFieldNameList",
        new ListParamValue(reencodeFieldNameList.map(x => new StringParamValue(x).asInstanceOf[ParamValue]).toArray: _*)),
      new Parameter("ordinalFieldSetting",
        new ListParamValue(ordinalFields.map(x => x.toAF.asInstanceOf[ParamValue]).toArray: _*)),
      new Parameter("flagFieldSetting",
        new ListParamValue(flagFields.map(x => x.toAF.asInstanceOf[ParamValue]).toArray: _*)))
    // The nominal setting is appended only when defined, so the struct has three or four members.
    val params = if (nominalField.isEmpty) {
      params0
    } else {
      params0 ++ List(new Parameter("nominalFieldSetting", nominalField.get.toAF))
    }

    new Parameter("reencodeFieldSetting", new StructParamValue(params: _*))
  }
}

case class NominalField(containerNameList: List[String]) {
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("containerNameList",
        new ListParamValue(containerNameList.map(x => new StringParamValue(x).asInstanceOf[ParamValue]).toArray: _*))
    )
  }
}

case class OrdinalField(fieldName: String, valueOrderList: List[String]) {
  /**
   * Produces a struct of the field name and its values, kept in list order.
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("fieldName", new StringParamValue(fieldName)),
      new Parameter("valueOrderList",
        new ListParamValue(valueOrderList.map(x => new StringParamValue(x).asInstanceOf[ParamValue]).toArray: _*)))
  }
}

case class FlagField(fieldName: String, valueOrderList: List[String]) {
  /**
   * Same shape as OrdinalField.toAF, with the flag values in list order.
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("fieldName", new StringParamValue(fieldName)),
      new Parameter("valueOrderList",
        new ListParamValue(valueOrderList.map(x => new StringParamValue(x).asInstanceOf[ParamValue]).toArray: _*)))
  }
}

object FlagField {
  def jValueEncode(value: FlagField): JValue = {
    val json = ("fieldName" -> value.fieldName) ~ ("valueOrderList" -> JArray(value.valueOrderList.map(JString(_))))
    render(json)
  }

  def jValueDecode(jValue: JValue): FlagField = {
    implicit val formats = DefaultFormats
    val fieldName = (jValue \ "fieldName").extract[String]
    // A missing valueOrderList has no children, so it decodes to an empty list; a missing
    // fieldName makes extract throw instead.
    val valueOrderList = (jValue \ "valueOrderList").children.map(field => field.extract[String])
    FlagField(fieldName, valueOrderList)
  }
}

object OrdinalField {
  def jValueEncode(value: OrdinalField): JValue = {
    val json = ("fieldName" -> value.fieldName) ~ ("valueOrderList" -> JArray(value.valueOrderList.map(JString(_))))
    render(json)
  }

  def jValueDecode(jValue: JValue): OrdinalField = {
    implicit val formats = DefaultFormats
    val fieldName = (jValue \ "fieldName").extract[String]
    val valueOrderList = (jValue \ "valueOrderList").children.map(field => field.extract[String])

    OrdinalField(fieldName, valueOrderList)
  }
}

object NominalField {
  def jValueEncode(value: NominalField): JValue = {
    // Encodes to a one-field object, for example {"containerNameList":["c1"]}.
    val json = "containerNameList" -> JArray(value.containerNameList.map(JString(_)))
    render(json)
  }

  def jValueDecode(jValue: JValue): NominalField = {
    implicit val formats = DefaultFormats
    val containerNameList = (jValue \ "containerNameList").children.map(field => field.extract[String])
    NominalField(containerNameList)
  }
}

object ReEncodeField {
  def jValueEncode(value: ReEncodeField): JValue = {
    // Absent or empty parts become a field with an empty name and JNothing, which render drops. A
    // value with only names a and b therefore encodes as {"reencodeFieldNameList":["a","b"]}.
    val json = ("reencodeFieldNameList" -> JArray(value.reencodeFieldNameList.map(name => JString(name)))) ~
      (if (value.nominalField.isDefined) "nominalField" -> NominalField.jValueEncode(value.nominalField.get) else "" -> JNothing) ~
      (if (value.ordinalFields.nonEmpty) "ordinalFields" -> JArray(value.ordinalFields.map(field => OrdinalField.jValueEncode(field))) else "" -> JNothing) ~
      (if (value.flagFields.nonEmpty) "flagFields" -> JArray(value.flagFields.map(field => FlagField.jValueEncode(field))) else "" -> JNothing)

    render(json)
  }

  def jValueDecode(jValue: JValue): ReEncodeField = {
    implicit val formats = DefaultFormats
    val reencodeFieldNameList = (jValue \ "reencodeFieldNameList").extract[List[String]]

    val nominalFieldOp = jValue \ "nominalField"
    // A missing key yields JNothing, which maps to None, matching the encoder's omission of an
    // undefined nominal field.
    val nominalField = if (nominalFieldOp == JNothing) None else Some(NominalField.jValueDecode(nominalFieldOp))

    val ordinalFieldsOp = jValue \ "ordinalFields"
    // Omitted lists decode to empty, so an empty ordinal or flag list round-trips unchanged.
    val ordinalFields = if (ordinalFieldsOp == JNothing) List.empty else ordinalFieldsOp.children.map(OrdinalField.jValueDecode)
    val flagFieldsOp = jValue \ "flagFields"
    val flagFields = if (flagFieldsOp == JNothing) List.empty else flagFieldsOp.children.map(FlagField.jValueDecode)

    ReEncodeField(reencodeFieldNameList, nominalField, ordinalFields, flagFields)
  }
}

class ReEncodeFieldParam(parent: Identifiable, name: String, doc: String,
                         isValid: ReEncodeField => Boolean = (_: ReEncodeField) => true)
  extends Param[ReEncodeField](parent, name, doc, isValid) {

  /**
   * Spark stores param values as strings, so the JSON tree is rendered to compact single-line
   * text.
   */
  override def jsonEncode(value: ReEncodeField): String = {
    compact(render(ReEncodeField.jValueEncode(value)))
  }

  /**
   * Malformed text makes parse throw before any field is read.
   */
  override def jsonDecode(json: String): ReEncodeField = {
    ReEncodeField.jValueDecode(parse(json))
  }
}
