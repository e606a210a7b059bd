/*
 * Defines a Spark ML parameter whose value is a list of EMMEAN settings, along with the nested
 * case classes that make up each setting. Each case class turns itself into an analytic-framework
 * struct through toAF, and its companion object converts it to and from a json4s value.
 * EMMEANSParam calls EMMEAN.jValueEncode and EMMEAN.jValueDecode for each list element. Those
 * methods hand the nested terms and continuous-variable entries to their own companions. Each
 * encoder writes exactly the keys its matching decoder reads, so renaming a key on one side
 * requires renaming it on the other.
 */
package com.ibm.spss.ml.classificationandregression.params

import com.qualara.analyticframework.api.parameters.{ Parameter, ParamValue }
import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, RealParamValue, StringParamValue, StructParamValue }
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.{ DefaultFormats, Formats, JArray, JValue }
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods.{ compact, parse, render }

/**
 * isValid defaults to accepting every list, including an empty one.
 */
class EMMEANSParam(parent: Identifiable, name: String, doc: String, isValid: List[EMMEAN] => Boolean = (in: List[EMMEAN]) => true) extends Param[List[EMMEAN]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[EMMEAN]): String = {
    import EMMEAN._

    // Each element becomes a JSON object, so the result is an array, and an empty list encodes to
    // [].
    compact(render(value.map(jValueEncode)))
  }

  override def jsonDecode(json: String): List[EMMEAN] = {
    import EMMEAN._

    // Only a top-level JSON array is accepted; an object or a scalar raises
    // IllegalArgumentException.
    parse(json) match {
      case JArray(values) => values.map(jValueDecode)
      case _              => throw new IllegalArgumentException(s"Cannot decode $json to List[EMMEAN].")
    }
  }
}

case class EMMEAN(emmeansType: String = "RESPONSE", emmeansTerms: EMMEANSTerms,
  emmeansContVar: List[EMMEANSContVar], adjustSigLevel: String = "LSD") {

  /**
   * The struct keys here differ in case from the JSON keys (EMMEANSType versus emmeansType), so
   * the two formats cannot be swapped for each other.
   */
  def toAF: ParamValue =
    new StructParamValue(
      new Parameter("EMMEANSType", new StringParamValue(emmeansType)),
      new Parameter("EMMEANSTerms", emmeansTerms.toAF),
      new Parameter("EMMEANSContVar", new ListParamValue(emmeansContVar.map(_.toAF).toArray)),
      new Parameter("adjustSigLevel", new StringParamValue(adjustSigLevel)))
}

object EMMEAN {

  def jValueEncode(value: EMMEAN): JValue = {
    import EMMEANSContVar.{ jValueEncode => eEncode }
    import EMMEANSTerms.{ jValueEncode => tEncode }

    val json =
      ("emmeansType" -> value.emmeansType) ~
        ("emmeansTerms" -> tEncode(value.emmeansTerms)) ~
        ("emmeansContVar" -> value.emmeansContVar.map(eEncode)) ~
        ("adjustSigLevel" -> value.adjustSigLevel)

    render(json)
  }

  /**
   * The constructor defaults for emmeansType and adjustSigLevel do not apply here, because
   * extract[String] fails when either key is missing.
   */
  def jValueDecode(jValue: JValue): EMMEAN = {
    import EMMEANSContVar.{ jValueDecode => eDecode }
    import EMMEANSTerms.{ jValueDecode => tDecode }
    implicit val formats: Formats = DefaultFormats

    val emmeansType = (jValue \ "emmeansType").extract[String]
    val emmeansTerms = tDecode(jValue \ "emmeansTerms")
    // A missing emmeansContVar key yields JNothing, whose children list is empty, so it decodes to
    // an empty list instead of failing.
    val emmeansContVar = (jValue \ "emmeansContVar").children.map(eDecode)
    val adjustSigLevel = (jValue \ "adjustSigLevel").extract[String]

    EMMEAN(emmeansType, emmeansTerms, emmeansContVar, adjustSigLevel)
  }
}

case class EMMEANSTerms(fields: List[String], compare: List[String], contrast: String, referCateg: String) {

  /**
   * The casts produce the Array[ParamValue] that ListParamValue takes, since Scala arrays are
   * invariant and Array[StringParamValue] would not type-check.
   */
  def toAF: ParamValue =
    new StructParamValue(
      new Parameter("fields", new ListParamValue(fields.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])),
      new Parameter("compare", new ListParamValue(compare.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])),
      new Parameter("Contrast", new StringParamValue(contrast)),
      new Parameter("referCateg", new StringParamValue(referCateg)))
}

object EMMEANSTerms {

  def jValueEncode(value: EMMEANSTerms): JValue = {
    val json =
      ("fields" -> value.fields) ~
        ("compare" -> value.compare) ~
        ("Contrast" -> value.contrast) ~
        ("referCateg" -> value.referCateg)

    render(json)
  }

  def jValueDecode(jValue: JValue): EMMEANSTerms = {
    implicit val formats: Formats = DefaultFormats
    EMMEANSTerms((jValue \ "fields").extract[List[String]], (jValue \ "compare").extract[List[String]], (jValue \ "Contrast").extract[String], (jValue \ "referCateg").extract[String])
  }
}

case class EMMEANSContVar(field: String, constType: String, value: Double) {

  def toAF: ParamValue =
    new StructParamValue(
      new Parameter("field", new StringParamValue(field)),
      new Parameter("ConstType", new StringParamValue(constType)),
      new Parameter("value", new RealParamValue(value)))
}

object EMMEANSContVar {

  /**
   * For example, EMMEANSContVar("age", "c", 2.5) encodes to
   * {"field":"age","ConstType":"c","value":2.5}.
   */
  def jValueEncode(value: EMMEANSContVar): JValue = {
    val json =
      ("field" -> value.field) ~
        ("ConstType" -> value.constType) ~
        ("value" -> value.value)

    render(json)
  }

  def jValueDecode(jValue: JValue): EMMEANSContVar = {
    implicit val formats: Formats = DefaultFormats
    // The value is read from a JSON number into a Double, which toAF later wraps in a
    // RealParamValue.
    EMMEANSContVar((jValue \ "field").extract[String], (jValue \ "ConstType").extract[String], (jValue \ "value").extract[Double])
  }
}
