/*
 * Defines the target and predictor settings for several model configurations, and translates each
 * one into two forms: the analytic-framework parameter tree (ParamValue/Parameter) and JSON for
 * Spark ML param persistence. The case classes hold nested string lists, in which each inner list
 * is one entry of strings. Their toAF methods nest ListParamValue and StructParamValue to mirror
 * that nesting, and they leave out any optional list that is None. Companion objects do the JSON
 * encoding and decoding with json4s. The Param subclasses at the end wrap those codecs, or json4s
 * case-class extraction, so that Spark can turn a param value into a string and read it back.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import com.qualara.analyticframework.api.parameters.values._

/**
 * Target and predictor lists for one expert-model entry; only targetList is required, and each
 * optional list is either absent (None) or a list of inner string lists.
 */
case class TSCExpertPredictor(
    val targetList: List[List[String]],
    val targetExcludeList: Option[List[List[String]]] = None,
    val predictorEventList: Option[List[List[String]]] = None,
    val predictorSeriesList: Option[List[List[String]]] = None,
    val predictorForceList: Option[List[List[String]]] = None,
    val predictorExcludeList: Option[List[List[String]]] = None
) {

  /**
   * Builds an unnamed struct whose named children follow the declaration order; a None list
   * produces no child at all. For example, targetList List(List("a","b")) with everything else
   * None gives a struct with the single child targetList = [[ "a", "b" ]].
   */
  private[spss] def toAF: ParamValue = {
    val tl = Some(new Parameter("targetList", new ListParamValue(targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val tel = targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val pel = predictorEventList.map(d => new Parameter("predictorEventList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val psl = predictorSeriesList.map(d => new Parameter("predictorSeriesList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val pfl = predictorForceList.map(d => new Parameter("predictorForceList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val pxl = predictorExcludeList.map(d => new Parameter("predictorExcludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    // Every entry is an Option so the required target list and the optional ones can share one
    // filter; tl is always Some, so the struct always starts with targetList.
    val paramSeq = Seq(tl, tel, pel, psl, pfl, pxl)
    new StructParamValue(paramSeq.filter(_.isDefined).map(_.get).toArray: _*)
  }
}

object TSCExpertPredictor {
  /**
   * Encodes the required targetList, whose List[List[JString]] the JsonDSL implicits turn into an
   * array of arrays, plus each optional list that is defined, under its own field name.
   */
  def jValueEncode(value: TSCExpertPredictor): JValue = {
    import value._
    // absent optional lists become an empty-named JNothing field
    val jsonobj = ("targetList" -> targetList.map(_.map(JString(_)))) ~
      (if (targetExcludeList.isDefined) "targetExcludeList" -> JArray(targetExcludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorEventList.isDefined) "predictorEventList" -> JArray(predictorEventList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorSeriesList.isDefined) "predictorSeriesList" -> JArray(predictorSeriesList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorForceList.isDefined) "predictorForceList" -> JArray(predictorForceList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorExcludeList.isDefined) "predictorExcludeList" -> JArray(predictorExcludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing)
    render(jsonobj)
  }

  /**
   * Reverses jValueEncode. Each optional list becomes None when its field is absent and is
   * extracted as nested string lists otherwise; a field of the wrong shape makes json4s extraction
   * throw.
   */
  def jValueDecode(jValue: JValue): TSCExpertPredictor = {
    implicit val formats = DefaultFormats
    // The children of a missing targetList field are an empty list, so a JSON value without that
    // field decodes to an empty target list instead of failing.
    val targetList = (jValue \ "targetList").children.map { v => v.extract[List[String]] }
    val targetExcludeList = (jValue \ "targetExcludeList").extract[Option[List[List[String]]]]
    val predictorEventList = (jValue \ "predictorEventList").extract[Option[List[List[String]]]]
    val predictorSeriesList = (jValue \ "predictorSeriesList").extract[Option[List[List[String]]]]
    val predictorForceList = (jValue \ "predictorForceList").extract[Option[List[List[String]]]]
    val predictorExcludeList = (jValue \ "predictorExcludeList").extract[Option[List[List[String]]]]
    new TSCExpertPredictor(targetList, targetExcludeList, predictorEventList, predictorSeriesList, predictorForceList, predictorExcludeList)
  }
}

/**
 * Exponential-smoothing model type settings; all three fields default to the string "none".
 */
case class ESModelType(
    val trendType: String = "none",
    val seasonType: String = "none",
    val secondSeasonType: String = "none"
) {
  /**
   * Returns a named Parameter "esModelType" rather than a bare ParamValue, so the caller can add
   * it directly as a child of a struct.
   */
  private[spss] def toAF = {
    new Parameter("esModelType", new StructParamValue(
      new Parameter("trendType", new StringParamValue(trendType)),
      new Parameter("seasonType", new StringParamValue(seasonType)),
      new Parameter("secondSeasonType", new StringParamValue(secondSeasonType))
    ))
  }
}

/**
 * Lag setting made of a source string and an integer value that defaults to 5.
 */
case class MaxLag(
    val source: String,
    val value: Int = 5
) {
  /**
   * Wraps both fields in a Parameter named "maxLag", with value carried as an IntParamValue.
   */
  private[spss] def toAF = {
    new Parameter("maxLag", new StructParamValue(
      new Parameter("source", new StringParamValue(source)),
      new Parameter("value", new IntParamValue(value))
    ))
  }
}

/**
 * Limit on the number of predictors: a flag for whether to use the default, plus an explicit
 * integer value.
 */
case class MaxNumberOfPredictor(
    val useDefault: Boolean,
    val value: Int
) {
  /**
   * Wraps both fields in a Parameter named "maxNumberOfPredictor", with useDefault as a
   * BoolParamValue and value as an IntParamValue.
   */
  private[spss] def toAF = {
    new Parameter("maxNumberOfPredictor", new StructParamValue(
      new Parameter("useDefault", new BoolParamValue(useDefault)),
      new Parameter("value", new IntParamValue(value))
    ))
  }
}

/**
 * General target and predictor selection. Its shape matches TSCExpertPredictor, with include,
 * candidate and exclude predictor lists in place of event, series and force lists.
 */
case class Predictor(
    val targetList: List[List[String]],
    val targetExcludeList: Option[List[List[String]]] = None,
    val predictorIncludeList: Option[List[List[String]]] = None,
    val predictorCandidateList: Option[List[List[String]]] = None,
    val predictorExcludeList: Option[List[List[String]]] = None
) {

  /**
   * Same construction as TSCExpertPredictor.toAF: targetList always comes first, followed by
   * whichever optional lists are defined, in declaration order.
   */
  private[spss] def toAF: ParamValue = {
    val tl = Some(new Parameter("targetList", new ListParamValue(targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val tel = targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val pel = predictorIncludeList.map(d => new Parameter("predictorIncludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val psl = predictorCandidateList.map(d => new Parameter("predictorCandidateList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val pfl = predictorExcludeList.map(d => new Parameter("predictorExcludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val paramSeq = Seq(tl, tel, pel, psl, pfl)
    new StructParamValue(paramSeq.filter(_.isDefined).map(_.get).toArray: _*)
  }
}

object Predictor {
  /**
   * Unlike the TSCExpertPredictor encoder, targetList here is wrapped in an explicit JArray of
   * JArrays, which gives the same JSON shape of arrays of string arrays.
   */
  def jValueEncode(value: Predictor): JValue = {
    import value._
    // absent optional lists become an empty-named JNothing field
    val jsonobj = ("targetList" -> JArray(targetList.map(w => JArray(w.map(JString))))) ~
      (if (targetExcludeList.isDefined) "targetExcludeList" -> JArray(targetExcludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorIncludeList.isDefined) "predictorIncludeList" -> JArray(predictorIncludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorCandidateList.isDefined) "predictorCandidateList" -> JArray(predictorCandidateList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      (if (predictorExcludeList.isDefined) "predictorExcludeList" -> JArray(predictorExcludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing)
    render(jsonobj)
  }

  /**
   * Decodes through getOption2List, so an optional field that is missing or JSON null both come
   * back as None.
   */
  def jValueDecode(jValue: JValue): Predictor = {
    implicit val formats = DefaultFormats
    // The required targetList is extracted directly as nested string lists; a non-array value here
    // makes extraction throw.
    val targetList = (jValue \ "targetList").extract[List[List[String]]]
    val targetExcludeList = getOption2List("targetExcludeList", jValue)
    val predictorIncludeList = getOption2List("predictorIncludeList", jValue)
    val predictorCandidateList = getOption2List("predictorCandidateList", jValue)
    val predictorExcludeList = getOption2List("predictorExcludeList", jValue)
    new Predictor(targetList, targetExcludeList, predictorIncludeList, predictorCandidateList, predictorExcludeList)
  }

  /**
   * Shared helper, also used by ScorePredictorParam, that reads an optional two-level string list
   * under key. It returns None when the field is absent (JNothing) or null (JNull); otherwise it
   * extracts the value, and json4s throws a MappingException if the value is not a list of string
   * lists.
   */
  def getOption2List(key: String, jValue: JValue): Option[List[List[String]]] = {
    implicit val formats = DefaultFormats
    val value = jValue \ key
    if (value != JNothing && value != JNull) {
      Some(value.extract[List[List[String]]])
    } else {
      None
    }
  }

  /**
   * Three-level variant of getOption2List, for values shaped like targetModelIncludedList, for
   * example [[["a"],["b","c"]]].
   */
  def getOption3List(key: String, jValue: JValue): Option[List[List[List[String]]]] = {
    implicit val formats = DefaultFormats
    val value = jValue \ key
    if (value != JNothing && value != JNull) {
      Some(value.extract[List[List[List[String]]]])
    } else {
      None
    }
  }
}

/**
 * Target filters used at scoring time; all three lists are optional, and the third nests one level
 * deeper than the others.
 */
case class ScorePredictor(
    val targetIncludedList: Option[List[List[String]]] = None,
    val targetExcludedList: Option[List[List[String]]] = None,
    val targetModelIncludedList: Option[List[List[List[String]]]] = None
) {

  /**
   * Builds an unnamed struct from the defined lists only, so a ScorePredictor with everything None
   * gives an empty struct.
   */
  private[spss] def toAF: ParamValue = {
    val til = targetIncludedList.map(d => new Parameter("targetIncludedList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val txl = targetExcludedList.map(d => new Parameter("targetExcludedList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    // Adds the extra level of nesting: outer list, then middle list, then a ListParamValue of
    // strings.
    val tml = targetModelIncludedList.map(d => new Parameter("targetModelIncludedList", new ListParamValue(
      d.map(s => new ListParamValue(s.map(t => new ListParamValue(t.map(new StringParamValue(_)).toArray: _*)).toArray: _*)).toArray: _*
    )))
    val paramSeq = Seq(til, txl, tml)
    // nonEmpty on an Option is the same test as isDefined in the other toAF methods.
    new StructParamValue(paramSeq.filter(_.nonEmpty).map(_.get).toArray: _*)
  }
}

/**
 * Targets for exponential-smoothing re-estimation, with trend and season types that both default
 * to "none".
 */
case class TSCESPredictor(
    val targetList: List[List[String]],
    val targetExcludeList: Option[List[List[String]]] = None,
    val trendType: String = "none",
    val seasonType: String = "none"
) {

  /**
   * The model-type struct is always built, and it is named "esModelType4Reest" instead of the
   * "esModelType" that ESModelType uses.
   */
  private[spss] def toAF: ParamValue = {
    val emt = new Parameter("esModelType4Reest", new StructParamValue(
      new Parameter("trendType", new StringParamValue(trendType)),
      new Parameter("seasonType", new StringParamValue(seasonType))
    ))

    val tl = Some(new Parameter("targetList", new ListParamValue(targetList.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val tel = targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)).toArray: _*)))
    val paramSeq = Seq(tl, tel)
    // Puts the defined target lists first and always appends the model-type struct last, so the
    // struct has two or three children.
    new StructParamValue((paramSeq.filter(_.isDefined).map(_.get) ++ Seq(emt)).toArray: _*)
  }
}

object TSCESPredictor {
  /**
   * Writes the fields in the order targetList, trendType, targetExcludeList, seasonType; the trend
   * and season strings are always present.
   */
  def jValueEncode(value: TSCESPredictor): JValue = {
    import value._
    // an absent exclude list becomes an empty-named JNothing field
    val jsonobj = ("targetList" -> JArray(targetList.map(w => JArray(w.map(x => JString(x)))))) ~
      ("trendType" -> trendType) ~
      (if (targetExcludeList.isDefined) "targetExcludeList" -> JArray(targetExcludeList.get.map(w => JArray(w.map(JString)))) else "" -> JNothing) ~
      ("seasonType" -> seasonType)
    render(jsonobj)
  }

  /**
   * Decodes with children traversal instead of typed extraction, so each inner element is
   * extracted as a String one at a time.
   */
  def jValueDecode(jValue: JValue): TSCESPredictor = {
    implicit val formats = DefaultFormats
    // As in TSCExpertPredictor, a missing targetList decodes to an empty list.
    val targetList = (jValue \ "targetList").children.map { v => v.extract[List[String]] }
    // Only a missing field gives None. A JSON null gives Some(empty list), because the children of
    // JNull are empty and that value is not compared against JNull.
    val targetExcludeList = if ((jValue \ "targetExcludeList") == JNothing) None else Some((jValue \ "targetExcludeList").children.map { v => v.children.map { x => x.extract[String] } })
    // trendType and seasonType are required here; extracting a missing field as String makes
    // json4s throw.
    val trendType = (jValue \ "trendType").extract[String]
    val seasonType = (jValue \ "seasonType").extract[String]
    new TSCESPredictor(targetList, targetExcludeList, trendType, seasonType)
  }
}

/**
 * Spark ML param holding a list of TSCExpertPredictor. The default isValid accepts every value,
 * and the JSON codec serializes the whole list as one JSON array.
 */
class TSCExpertPredictorsParam(parent: Identifiable, name: String, doc: String, isValid: List[TSCExpertPredictor] => Boolean = (in: List[TSCExpertPredictor]) => true)
    extends Param[List[TSCExpertPredictor]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TSCExpertPredictor]): String = {
    import org.json4s.jackson.JsonMethods._
    compact(render(JArray(value.map(v => TSCExpertPredictor.jValueEncode(v)).toList)))
  }
  /**
   * Accepts only a top-level JSON array and decodes each element with
   * TSCExpertPredictor.jValueDecode; malformed JSON fails inside parse before the match runs.
   */
  override def jsonDecode(json: String): List[TSCExpertPredictor] = {
    parse(json) match {
      case JArray(values) => values.map(v => TSCExpertPredictor.jValueDecode(v)).toList
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[TSCExpertPredictor].")
    }
  }
}

/**
 * Param for MaxNumberOfPredictor; the encoded form is an object such as
 * {"useDefault":true,"value":10}.
 */
class MaxNumberOfPredictorParam(parent: Identifiable, name: String, doc: String, isValid: MaxNumberOfPredictor => Boolean = (in: MaxNumberOfPredictor) => true)
    extends Param[MaxNumberOfPredictor](parent, name, doc, isValid) {

  override def jsonEncode(value: MaxNumberOfPredictor): String = {
    val jsonobj = ("useDefault" -> value.useDefault) ~
      ("value" -> value.value)
    import org.json4s.jackson.JsonMethods._
    compact(render(jsonobj))
  }

  override def jsonDecode(json: String): MaxNumberOfPredictor = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    // Extraction builds the case class from the JSON field names, which must match the constructor
    // parameters useDefault and value.
    t.extract[MaxNumberOfPredictor]
  }
}

/**
 * Param for MaxLag, encoded as {"source":...,"value":...} and decoded by case-class extraction on
 * those same names.
 */
class MaxLagParam(parent: Identifiable, name: String, doc: String, isValid: MaxLag => Boolean = (in: MaxLag) => true)
    extends Param[MaxLag](parent, name, doc, isValid) {

  override def jsonEncode(value: MaxLag): String = {
    val jsonobj = ("source" -> value.source) ~
      ("value" -> value.value)
    import org.json4s.jackson.JsonMethods._
    compact(render(jsonobj))
  }

  override def jsonDecode(json: String): MaxLag = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[MaxLag]
  }
}

/**
 * Param holding a list of Predictor. Encoding and decoding go element by element through the
 * Predictor companion codecs, inside one JSON array.
 */
class PredictorsParam(parent: Identifiable, name: String, doc: String, isValid: List[Predictor] => Boolean = (in: List[Predictor]) => true)
    extends Param[List[Predictor]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[Predictor]): String = {
    import org.json4s.jackson.JsonMethods._
    compact(render(JArray(value.map(v => Predictor.jValueEncode(v)).toList)))
  }
  override def jsonDecode(json: String): List[Predictor] = {
    parse(json) match {
      case JArray(values) => values.map(v => Predictor.jValueDecode(v)).toList
      // Any top-level JSON value that parses but is not an array is rejected here, with the
      // offending text included in the message.
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[Predictor].")
    }
  }
}

/**
 * Param holding a list of TSCESPredictor, built the same way as PredictorsParam but on the
 * TSCESPredictor companion codecs.
 */
class TSCESPredictorsParam(parent: Identifiable, name: String, doc: String, isValid: List[TSCESPredictor] => Boolean = (in: List[TSCESPredictor]) => true)
    extends Param[List[TSCESPredictor]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TSCESPredictor]): String = {
    import org.json4s.jackson.JsonMethods._
    compact(render(JArray(value.map(v => TSCESPredictor.jValueEncode(v)).toList)))
  }
  override def jsonDecode(json: String): List[TSCESPredictor] = {
    parse(json) match {
      case JArray(values) => values.map(v => TSCESPredictor.jValueDecode(v)).toList
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[TSCESPredictor].")
    }
  }
}

/**
 * Param for ESModelType that always writes all three type strings, and decodes by case-class
 * extraction.
 */
class ESModelTypeParam(parent: Identifiable, name: String, doc: String, isValid: ESModelType => Boolean = (in: ESModelType) => true)
    extends Param[ESModelType](parent, name, doc, isValid) {

  override def jsonEncode(value: ESModelType): String = {
    val jsonobj = ("trendType" -> value.trendType) ~
      ("seasonType" -> value.seasonType) ~
      ("secondSeasonType" -> value.secondSeasonType)
    import org.json4s.jackson.JsonMethods._
    compact(render(jsonobj))
  }

  override def jsonDecode(json: String): ESModelType = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[ESModelType]
  }
}

/**
 * Param for ScorePredictor. Its codec is written inline because ScorePredictor has no companion
 * object; decoding reuses the Predictor helpers.
 */
class ScorePredictorParam(parent: Identifiable, name: String, doc: String, isValid: ScorePredictor => Boolean = (in: ScorePredictor) => true)
    extends Param[ScorePredictor](parent, name, doc, isValid) {

  override def jsonEncode(value: ScorePredictor): String = {
    import value._
    // Each defined list becomes a (name, array) field and flatten drops the None entries, so
    // missing lists are left out of the JSON. With all lists None, the output is {}.
    val jsonobj = JObject(List(
      targetIncludedList.map { d => "targetIncludedList" -> JArray(d.map { l => JArray(l.map { JString }) }) },
      targetExcludedList.map { d => "targetExcludedList" -> JArray(d.map { l => JArray(l.map { JString }) }) },
      targetModelIncludedList.map { d =>
        "targetModelIncludedList" -> JArray(d.map { w => JArray(w.map { l => JArray(l.map { JString }) }) })
      }
    ).flatten)
    import org.json4s.jackson.JsonMethods._
    compact(render(jsonobj))
  }

  /**
   * Reading goes through getOption2List and getOption3List, so a field that was left out or set to
   * null decodes back to None, which reverses jsonEncode.
   */
  override def jsonDecode(json: String): ScorePredictor = {
    implicit val formats = DefaultFormats
    val jValue = parse(json)
    val targetIncludedList = Predictor.getOption2List("targetIncludedList", jValue)
    val targetExcludedList = Predictor.getOption2List("targetExcludedList", jValue)
    val targetModelIncludedList = Predictor.getOption3List("targetModelIncludedList", jValue)
    new ScorePredictor(targetIncludedList, targetExcludedList, targetModelIncludedList)
  }
}
