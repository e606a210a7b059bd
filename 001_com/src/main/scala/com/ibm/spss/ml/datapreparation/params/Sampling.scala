/*
 * Models sampling stratification settings, made of key fields and optional per-stratum sampling
 * counts or ratios, and moves them between three forms. The toAF methods build nested AF Parameter
 * and ParamValue structs. jValueEncode and jValueDecode convert to and from json4s trees.
 * StratificationParam wraps those JSON methods as a Spark ML Param, so the settings can be stored
 * as compact JSON strings. Every conversion works top-down, from Stratification to each Strata to
 * each StrataValue.
 */
package com.ibm.spss.ml.datapreparation.params

import com.qualara.analyticframework.api.parameters.values.{IntParamValue, ListParamValue, RealParamValue, StringParamValue, StructParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.{DefaultFormats, Formats, JArray, JDouble, JInt, JNothing, JString, JValue}
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
  * Stratification settings for sampling.
  * For AF deployment, converts to Parameter
  */
case class Stratification(keyFields: List[String], strata: Option[List[Strata]]) {

  /**
   * Builds a struct named "stratification" that holds keyFields as a list of strings and adds a
   * "strata" list only when strata is defined, so None and Some(Nil) give different structs.
   */
  private[spss] def toAF: Parameter = {
    var params = List(new Parameter("keyFields", new ListParamValue(keyFields.map(new StringParamValue(_)).toArray: _*)))

    params = if (strata.isEmpty) params else params ++ List(new Parameter("strata", new ListParamValue(strata.get.map(_.toAF).toArray: _*)))

    new Parameter("stratification", new StructParamValue(params: _*))
  }
}

object Stratification {
  def jValueEncode(value: Stratification): JValue = {
    // When strata is None, the empty-named JNothing pair is dropped at render, so the output has
    // only keyFields; Some(Nil) writes an empty strata array.
    val json = ("keyFields" -> value.keyFields.map(JString(_))) ~
      (if (value.strata.isDefined) "strata" -> JArray(value.strata.get.map { Strata.jValueEncode }) else "" -> JNothing)
    render(json)
  }

  def jValueDecode(jValue: JValue): Stratification = {
    implicit val formats: Formats = DefaultFormats

    val keyFields = (jValue \ "keyFields").extract[List[String]]
    // A missing strata key decodes back to None, which keeps None distinct from an empty list
    // across a round trip.
    val strata = jValue \ "strata" match {
      case JNothing => None
      case fieldOpt => Some(fieldOpt.children.map(field => Strata.jValueDecode(field)))
    }
    new Stratification(keyFields = keyFields, strata = strata)
  }

}

class StratificationParam(parent: Identifiable, name: String, doc: String,
  isValid: Stratification => Boolean = (in: Stratification) => true)
  extends Param[Stratification](parent, name, doc, isValid) {

  /**
   * Spark calls this pair when it saves or loads the param, so the string must parse back through
   * jsonDecode.
   */
  override def jsonEncode(value: Stratification): String = {
    compact(render(Stratification.jValueEncode(value)))
  }

  override def jsonDecode(json: String): Stratification = {
    Stratification.jValueDecode(parse(json))
  }
}

case class Strata(key: List[StrataValue], samplingCount: Option[Int] = None, samplingRatio: Option[Double] = None,
  recordCount: Option[Int] = None) {

  /**
   * Fields are appended in a fixed order: key, samplingCount, samplingRatio, recordCount. Absent
   * options leave no entry, and Int counts are widened to Long for IntParamValue.
   */
  private[spss] def toAF: ParamValue = {
    var params = List(new Parameter("key", new ListParamValue(key.map(_.toAF).toArray: _*)))

    params = if (samplingCount.isEmpty) params else params ++ List(new Parameter("samplingCount", new IntParamValue(samplingCount.get.toLong)))
    params = if (samplingRatio.isEmpty) params else params ++ List(new Parameter("samplingRatio", new RealParamValue(samplingRatio.get)))
    params = if (recordCount.isEmpty) params else params ++ List(new Parameter("recordCount", new IntParamValue(recordCount.get.toLong)))

    new StructParamValue(params: _*)
  }
}

object Strata {
  def jValueEncode(value: Strata): JValue = {
    // Each None option becomes an empty-named JNothing pair, so only the defined options appear
    // after rendering.
    val json = ("key" -> value.key.map(StrataValue.jValueEncode)) ~
      (if (value.samplingCount.isDefined) ("samplingCount" -> JInt(value.samplingCount.get)) else ("" -> JNothing)) ~
      (if (value.samplingRatio.isDefined) ("samplingRatio" -> JDouble(value.samplingRatio.get)) else ("" -> JNothing)) ~
      (if (value.recordCount.isDefined) ("recordCount" -> JInt(value.recordCount.get)) else ("" -> JNothing))
    render(json)
  }

  def jValueDecode(jValue: JValue): Strata = {
    implicit val formats: Formats = DefaultFormats

    // children of a missing key is empty, so an absent "key" decodes to Nil rather than failing.
    val key = (jValue \ "key").children.map(field => StrataValue.jValueDecode(field))
    val samplingCount = jValue \ "samplingCount" match {
      case JNothing => None
      case fields =>
        Some(fields.extract[Int])
    }

    val samplingRatio = jValue \ "samplingRatio" match {
      case JNothing => None
      case fields =>
        Some(fields.extract[Double])
    }

    val recordCount = jValue \ "recordCount" match {
      case JNothing => None
      case fields =>
        Some(fields.extract[Int])
    }

    new Strata(key = key, samplingCount = samplingCount, samplingRatio = samplingRatio, recordCount = recordCount)
  }
}

sealed trait StrataValue {
  def toAF: ParamValue
}

object StrataValue {
  def jValueEncode(value: StrataValue): JValue = {
    // Each value is wrapped as an object {"value": v}, and the JSON number kind records which
    // subtype it was.
    val json = value match {
      case IntStrata(v) => "value" -> JInt(v)
      case RealStrata(v) => "value" -> JDouble(v)
      case StringStrata(v) => "value" -> JString(v)
    }
    render(json)
  }

  def jValueDecode(jValue: JValue): StrataValue = {
    (jValue \ "value") match {
      // The JSON number kind chooses the subtype: 3 gives IntStrata(3), while 3.0 gives
      // RealStrata(3.0). Integers outside the Int range are truncated by toInt.
      case JInt(v) => IntStrata(v.toInt)
      case JDouble(v) => RealStrata(v)
      case JString(v) => StringStrata(v)
        // $COVERAGE-OFF$
      case _ => ???
        // $COVERAGE-ON$
    }
  }
}

case class IntStrata(value: Int) extends StrataValue {
  /**
   * The Int is widened to Long because IntParamValue takes a Long.
   */
  def toAF: ParamValue = new IntParamValue(value.longValue)
}

case class RealStrata(value: Double) extends StrataValue {
  def toAF: ParamValue = new RealParamValue(value)
}

case class StringStrata(value: String) extends StrataValue {
  def toAF: ParamValue = new StringParamValue(value)
}
