/*
 * Converts forecasting predictor and model settings between Scala case classes, JSON text for
 * Spark ML params, and the analytic framework's parameter tree. Each settings case class builds
 * its framework value in toAF, nesting string lists as ListParamValue of StringParamValue and
 * omitting options that are None. Each Param subclass overrides jsonEncode and jsonDecode so Spark
 * can save and load the value. Predictor, TSCESPredictor and TSCExpertPredictor have companion
 * objects that encode and decode one JSON object each; their Param classes wrap these in a JSON
 * array. ScorePredictorParam decodes with Predictor's getOption2List and getOption3List.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s.jackson.JsonMethods._
import org.json4s._
import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._

/**
 * Each list holds groups of strings, and each inner List[String] is kept as one nested list. Only
 * targetList is required; any of the four optional lists left as None is left out of both the
 * framework value and the JSON.
 */
case class Predictor(targetList: List[List[String]],
    targetExcludeList: Option[List[List[String]]] = None,
    predictorIncludeList: Option[List[List[String]]] = None,
    predictorCandidateList: Option[List[List[String]]] = None,
    predictorExcludeList: Option[List[List[String]]] = None) {
  /**
   * Builds a struct whose fields keep declaration order: targetList first, then whichever optional
   * lists are set. For example, targetList List(List("a","b")) with nothing else set gives a
   * struct holding one field, targetList, whose value is a list containing the list ("a","b").
   */
  private[spss] def toAF: ParamValue = {
    // Options are wrapped in Some so that all five entries share one type; filtering on isDefined
    // then drops the unset ones.
    val seq = Seq(
      Some(
        new Parameter("targetList", new ListParamValue(
          targetList.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))
      ),
      targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorIncludeList.map(d => new Parameter("predictorIncludeList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorCandidateList.map(d => new Parameter("predictorCandidateList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorExcludeList.map(d => new Parameter("predictorExcludeList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*)))).filter(_.isDefined).map(_.get)
    new StructParamValue(seq: _*)
  }
}

object Predictor {
  /**
   * Builds one JSON object with the same keys as the case class fields. For example, targetList
   * List(List("a")) with the rest None renders to {"targetList":[["a"]]}.
   */
  def jValueEncode(value: Predictor): JValue = {
    import org.json4s.JsonDSL._
    // Unset lists become an empty-keyed JNothing field, which render drops
    val json =
      (
        "targetList" -> JArray(
          value.targetList.map(w =>
            JArray(w.map(JString(_))))
        )
      ) ~
        (
          if (value.targetExcludeList.isDefined)
            ("targetExcludeList" -> JArray(
              value.targetExcludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorIncludeList.isDefined)
            ("predictorIncludeList" -> JArray(
              value.predictorIncludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorCandidateList.isDefined)
            ("predictorCandidateList" -> JArray(
              value.predictorCandidateList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorExcludeList.isDefined)
            ("predictorExcludeList" -> JArray(
              value.predictorExcludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        )
    render(json)
  }
  /**
   * Reverses jValueEncode: targetList is extracted directly, and each optional list goes through
   * getOption2List, so an absent key or an explicit null both give None.
   */
  def jValueDecode(jValue: JValue): Predictor = {
    implicit val formats = DefaultFormats
    val targetList = (jValue \ "targetList").extract[List[List[String]]]
    val targetExcludeList = getOption2List("targetExcludeList", jValue)
    val predictorIncludeList = getOption2List("predictorIncludeList", jValue)
    val predictorCandidateList = getOption2List("predictorCandidateList", jValue)
    val predictorExcludeList = getOption2List("predictorExcludeList", jValue)
    Predictor(targetList, targetExcludeList, predictorIncludeList, predictorCandidateList, predictorExcludeList)
  }
  /**
   * Looks up key in a JSON object and extracts it as a list of string lists. JNothing (key absent)
   * and JNull both map to None, so an encoder can either leave a key out or write null.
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
   * Same as getOption2List, but one level deeper, for lists of lists of string lists such as
   * targetModelIncludedList.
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
 * Spark ML param that stores a list of Predictor; isValid accepts every value unless the caller
 * supplies a check.
 */
class PredictorsParam(parent: Identifiable, name: String, doc: String,
    isValid: List[Predictor] => Boolean = (in: List[Predictor]) => true)
  extends Param[List[Predictor]](parent, name, doc, isValid) {

  /**
   * Encodes the whole list as one compact JSON array with one object per Predictor, e.g.
   * [{"targetList":[["a"]]}].
   */
  override def jsonEncode(value: List[Predictor]): String = {
    import org.json4s.JsonDSL._
    compact(render(value.map(Predictor.jValueEncode(_))))
  }

  /**
   * Only a top-level JSON array is accepted, and each element is decoded with
   * Predictor.jValueDecode in order.
   */
  override def jsonDecode(json: String): List[Predictor] = {
    parse(json) match {
      case JArray(values) =>
        values.map(w => Predictor.jValueDecode(w))
      // Any other JSON shape, such as a single object, is rejected here and is not wrapped into a
      // one-element list.
      case _ =>
        throw new IllegalArgumentException(s"Cannot decode $json to List[Predictor].")
    }
  }
}

/**
 * Predictor settings with exponential smoothing model types. trendType and seasonType default to
 * "none" and are always sent, even when left at the defaults.
 */
case class TSCESPredictor(targetList: List[List[String]],
  targetExcludeList: Option[List[List[String]]] = None,
  trendType: String = "none", seasonType: String = "none") {
  /**
   * Places the targets first, then the exclusions if set, and always appends esModelType4Reest
   * last. That struct holds trendType and seasonType.
   */
  private[spss] def toAF: ParamValue = {
    val esModelType4Reest: Parameter = new Parameter("esModelType4Reest", new StructParamValue(
      new Parameter("trendType", new StringParamValue(trendType)),
      new Parameter("seasonType", new StringParamValue(seasonType))))
    val seq = Seq(
        Some(
          new Parameter("targetList", new ListParamValue(
            targetList.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))
        ),
        targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(
          d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*)))
      ).filter(_.isDefined).map(_.get) ++ Seq(esModelType4Reest)
    new StructParamValue(seq: _*)
  }
}

object TSCESPredictor {
  def jValueEncode(value: TSCESPredictor): JValue = {
    import org.json4s.JsonDSL._
    // Key order in the output is targetList, trendType, targetExcludeList if set, seasonType. An
    // unset exclusion list renders to nothing, as in Predictor.
    val json =
      (
        "targetList" -> JArray(
          value.targetList.map(w =>
            JArray(w.map(JString(_))))
        )
      ) ~ ("trendType" -> value.trendType) ~
        (
          if (value.targetExcludeList.isDefined)
            ("targetExcludeList" -> JArray(
              value.targetExcludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~ ("seasonType" -> value.seasonType)
    render(json)
  }

  /**
   * Reads each field by hand instead of using getOption2List, so null handling differs from
   * Predictor.
   */
  def jValueDecode(jValue: JValue): TSCESPredictor = {
    implicit val formats = DefaultFormats
    // children of a missing key is an empty list, so an absent targetList decodes to Nil here
    // instead of failing.
    val targetList = (jValue \ "targetList").children.map(_.extract[List[String]])
    val value = jValue \ "targetExcludeList"
    // Only an absent key counts as unset. An explicit null has no children, so it decodes to
    // Some(Nil) rather than None.
    val targetExcludeList = if (value == JNothing) {
      None
    } else {
      Some(value.children.map(_.children.map(_.extract[String])))
    }
    // Both model types are read as plain strings, so the encoded JSON must contain them;
    // jValueEncode always writes them.
    val trendType = (jValue \ "trendType").extract[String]
    val seasonType = (jValue \ "seasonType").extract[String]
    TSCESPredictor(targetList, targetExcludeList, trendType, seasonType)
  }
}

/**
 * Spark ML param for a list of TSCESPredictor, stored as a JSON array with one object per element.
 */
class TSCESPredictorsParam(parent: Identifiable, name: String, doc: String,
    isValid: List[TSCESPredictor] => Boolean = (in: List[TSCESPredictor]) => true)
  extends Param[List[TSCESPredictor]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TSCESPredictor]): String = {
    import org.json4s.JsonDSL._
    compact(render(value.map(TSCESPredictor.jValueEncode(_))))
  }

  /**
   * Accepts only a top-level JSON array; any other shape raises IllegalArgumentException with the
   * input text.
   */
  override def jsonDecode(json: String): List[TSCESPredictor] = {
    parse(json) match {
      case JArray(values) =>
        values.map(jValue => TSCESPredictor.jValueDecode(jValue))
      case _ =>
        throw new IllegalArgumentException(s"Cannot decode $json to List[TSCESPredictor].")
    }
  }
}

/**
 * Predictor settings with separate optional lists for event predictors, series predictors, forced
 * predictors and excluded predictors. Only targetList is required.
 */
case class TSCExpertPredictor(targetList: List[List[String]],
    targetExcludeList: Option[List[List[String]]] = None,
    predictorEventList: Option[List[List[String]]] = None,
    predictorSeriesList: Option[List[List[String]]] = None,
    predictorForceList: Option[List[List[String]]] = None,
    predictorExcludeList: Option[List[List[String]]] = None) {

  /**
   * Each list that is set becomes a field named after it, in declaration order, and each list that
   * is None is left out.
   */
  private[spss] def toAF: ParamValue = {
    val seq = Seq(
      Some(
        new Parameter("targetList", new ListParamValue(
          targetList.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))
      ),
      targetExcludeList.map(d => new Parameter("targetExcludeList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorEventList.map(d => new Parameter("predictorEventList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorSeriesList.map(d => new Parameter("predictorSeriesList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorForceList.map(d => new Parameter("predictorForceList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      predictorExcludeList.map(d => new Parameter("predictorExcludeList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*)))).filter(_.isDefined).map(_.get)
    new StructParamValue(seq: _*)
  }

}

object TSCExpertPredictor {
  /**
   * Writes targetList and each optional list that is set, with keys matching the field names and
   * the same array nesting as the case class.
   */
  def jValueEncode(value: TSCExpertPredictor): JValue = {
    import org.json4s.JsonDSL._
    val json =
      (
        "targetList" -> JArray(
          value.targetList.map(w =>
            JArray(w.map(JString(_))))
        )
      ) ~
        (
          if (value.targetExcludeList.isDefined)
            ("targetExcludeList" -> JArray(
              value.targetExcludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorEventList.isDefined)
            ("predictorEventList" -> JArray(
              value.predictorEventList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorSeriesList.isDefined)
            ("predictorSeriesList" -> JArray(
              value.predictorSeriesList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorForceList.isDefined)
            ("predictorForceList" -> JArray(
              value.predictorForceList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.predictorExcludeList.isDefined)
            ("predictorExcludeList" -> JArray(
              value.predictorExcludeList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        )
    render(json)
  }
  /**
   * targetList is read from children, so a missing key gives Nil. Each optional list is extracted
   * as an Option, so a missing key gives None.
   */
  def jValueDecode(jValue: JValue): TSCExpertPredictor = {
    implicit val formats = DefaultFormats
    val targetList = (jValue \ "targetList").children.map(_.extract[List[String]])
    val targetExcludeList = (jValue \ "targetExcludeList").extract[Option[List[List[String]]]]
    val predictorEventList = (jValue \ "predictorEventList").extract[Option[List[List[String]]]]
    val predictorSeriesList = (jValue \ "predictorSeriesList").extract[Option[List[List[String]]]]
    val predictorForceList = (jValue \ "predictorForceList").extract[Option[List[List[String]]]]
    val predictorExcludeList = (jValue \ "predictorExcludeList").extract[Option[List[List[String]]]]
    TSCExpertPredictor(targetList, targetExcludeList, predictorEventList,
      predictorSeriesList, predictorForceList, predictorExcludeList)
  }
}

/**
 * Spark ML param for a list of TSCExpertPredictor, stored as a JSON array that is decoded element
 * by element.
 */
class TSCExpertPredictorsParam(parent: Identifiable, name: String, doc: String,
    isValid: List[TSCExpertPredictor] => Boolean = (in: List[TSCExpertPredictor]) => true)
  extends Param[List[TSCExpertPredictor]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[TSCExpertPredictor]): String = {
    import org.json4s.JsonDSL._
    compact(render(value.map(TSCExpertPredictor.jValueEncode(_))))
  }

  override def jsonDecode(json: String): List[TSCExpertPredictor] = {
    parse(json) match {
      case JArray(values) =>
        values.map(jValue => TSCExpertPredictor.jValueDecode(jValue))
      case _ =>
        throw new IllegalArgumentException(s"Cannot decode $json to List[TSCExpertPredictor].")
    }
  }
}

/**
 * Target selection for scoring, with every field optional. targetModelIncludedList adds a third
 * nesting level, one list of string lists per entry.
 */
case class ScorePredictor(targetIncludedList: Option[List[List[String]]] = None,
    targetExcludedList: Option[List[List[String]]] = None,
    targetModelIncludedList: Option[List[List[List[String]]]] = None) {

  /**
   * An instance with all three fields None produces an empty struct.
   */
  private[spss] def toAF: ParamValue = {

    // The third list maps each entry to a list of lists of strings. For example,
    // List(List(List("m","t"))) becomes three nested ListParamValue layers around "m" and "t".
    val seq = Seq(
      targetIncludedList.map(d => new Parameter("targetIncludedList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      targetExcludedList.map(d => new Parameter("targetExcludedList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(d => new StringParamValue(d)): _*)): _*))),
      targetModelIncludedList.map(d => new Parameter("targetModelIncludedList", new ListParamValue(
        d.map(d => new ListParamValue(d.map(t => new ListParamValue(t.map(d => new StringParamValue(d)): _*)): _*)): _*)))).filter(_.nonEmpty).map(_.get)
    new StructParamValue(seq: _*)
  }

}

/**
 * Unlike the other list params, this one holds a single ScorePredictor, so its JSON is one object
 * rather than an array.
 */
class ScorePredictorParam(parent: Identifiable, name: String, doc: String,
    isValid: ScorePredictor => Boolean = (in: ScorePredictor) => true)
  extends Param[ScorePredictor](parent, name, doc, isValid) {

  /**
   * Writes each set list under its field name and renders unset ones to nothing. With every field
   * None the result is {}.
   */
  override def jsonEncode(value: ScorePredictor): String = {
    import org.json4s.JsonDSL._
    val json =
      (
        if (value.targetIncludedList.isDefined)
          ("targetIncludedList" -> JArray(
            value.targetIncludedList.get.map(w =>
              JArray(w.map(JString(_))))))
        else
          ("" -> JNothing)
      ) ~
        (
          if (value.targetExcludedList.isDefined)
            ("targetExcludedList" -> JArray(
              value.targetExcludedList.get.map(w =>
                JArray(w.map(JString(_))))))
          else
            ("" -> JNothing)
        ) ~
        (
          if (value.targetModelIncludedList.isDefined)
            ("targetModelIncludedList" -> JArray(
              value.targetModelIncludedList.get.map(w =>
                JArray(w.map(v =>
                  JArray(v.map(JString(_))))))))
          else
            ("" -> JNothing)
        )
    compact(render(json))
  }

  /**
   * Decoding goes through the Predictor helpers, so an absent key and an explicit null both give
   * None for every field.
   */
  override def jsonDecode(json: String): ScorePredictor = {
    val jValue = parse(json)
    implicit val formats = DefaultFormats
    val targetIncludedList = Predictor.getOption2List("targetIncludedList", jValue)
    val targetExcludedList = Predictor.getOption2List("targetExcludedList", jValue)
    val targetModelIncludedList = Predictor.getOption3List("targetModelIncludedList", jValue)
    ScorePredictor(targetIncludedList, targetExcludedList, targetModelIncludedList)
  }
}

/**
 * Framework toggle for the predictor limit. Both fields are required and passed through unchanged.
 */
case class MaxNumberOfPredictor(useDefault: Boolean, value: Int) {
  /**
   * Unlike the list classes, this returns a named Parameter ("maxNumberOfPredictor") rather than a
   * bare struct value.
   */
  private[spss] def toAF: Parameter = {
    new Parameter("maxNumberOfPredictor", new StructParamValue(
      new Parameter("useDefault", new BoolParamValue(useDefault)),
      new Parameter("value", new IntParamValue(value))
    ))
  }
}

class MaxNumberOfPredictorParam(parent: Identifiable, name: String, doc: String,
    isValid: MaxNumberOfPredictor => Boolean = (in: MaxNumberOfPredictor) => true)
  extends Param[MaxNumberOfPredictor](parent, name, doc, isValid) {

  /**
   * The JSON keys match the constructor parameter names, e.g. {"useDefault":true,"value":3}, which
   * lets jsonDecode extract the case class directly.
   */
  override def jsonEncode(value: MaxNumberOfPredictor): String = {
    import org.json4s.JsonDSL._
    val json = ("useDefault" -> value.useDefault) ~ ("value" -> value.value)
    compact(render(json))
  }

  override def jsonDecode(json: String): MaxNumberOfPredictor = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[MaxNumberOfPredictor]
  }
}

/**
 * value defaults to 5 when the case class is built in Scala. toAF wraps both fields in a Parameter
 * named "maxLag".
 */
case class MaxLag(source: String, value: Int = 5) {
  private[spss] def toAF: Parameter = {
    new Parameter("maxLag", new StructParamValue(
      new Parameter("source", new StringParamValue(source)),
      new Parameter("value", new IntParamValue(value))
    ))
  }
}

class MaxLagParam(parent: Identifiable, name: String, doc: String,
    isValid: MaxLag => Boolean = (in: MaxLag) => true)
  extends Param[MaxLag](parent, name, doc, isValid) {

  /**
   * Writes source and value under keys named like the constructor parameters, e.g.
   * {"source":"x","value":5}, so jsonDecode can extract MaxLag by name.
   */
  override def jsonEncode(value: MaxLag): String = {
    import org.json4s.JsonDSL._
    val json = ("source" -> value.source) ~ ("value" -> value.value)
    compact(render(json))
  }

  override def jsonDecode(json: String): MaxLag = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[MaxLag]
  }
}

/**
 * All three smoothing types default to "none". toAF always sends all three inside a Parameter
 * named "esModelType".
 */
case class ESModelType(trendType: String = "none", seasonType: String = "none", secondSeasonType: String = "none") {
  private[spss] def toAF: Parameter = {
    new Parameter("esModelType", new StructParamValue(
      new Parameter("trendType", new StringParamValue(trendType)),
      new Parameter("seasonType", new StringParamValue(seasonType)),
      new Parameter("secondSeasonType", new StringParamValue(secondSeasonType))
    ))
  }
}

class ESModelTypeParam(parent: Identifiable, name: String, doc: String,
    isValid: ESModelType => Boolean = (in: ESModelType) => true)
  extends Param[ESModelType](parent, name, doc, isValid) {

  /**
   * Writes the three fields under keys that match the constructor parameter names, which the case
   * class extraction in jsonDecode relies on.
   */
  override def jsonEncode(value: ESModelType): String = {
    import org.json4s.JsonDSL._
    val json = ("trendType" -> value.trendType) ~ ("seasonType" -> value.seasonType) ~ ("secondSeasonType" -> value.secondSeasonType)
    compact(render(json))
  }

  override def jsonDecode(json: String): ESModelType = {
    val t = parse(json)
    implicit val formats = DefaultFormats
    t.extract[ESModelType]
  }
}
