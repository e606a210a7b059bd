/*
 * Declares Spark ML params for anomaly detection: a target-list param plus numeric and boolean
 * settings, each with a getter, a setter and, except for the target list, a default. The target
 * list is a custom Param whose jsonEncode and jsonDecode go through the companion's jValueEncode
 * and jValueDecode, one JSON object per AnomalyDetectTargetList inside a JSON array. toAF
 * separately converts one target list into a StructParamValue of nested ListParamValues for the
 * analytic framework's parameter API.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s.{DefaultFormats, Formats}
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonAST._

import com.qualara.analyticframework.api.parameters.{Parameter, ParamValue}
import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StructParamValue, StringParamValue}

trait AnomalyDetectionParams extends Params {
  
  /**
   * This param gets no setDefault below, so getTargetList throws from $ until setTargetList has
   * been called.
   */
  val targetList: AnomalyDetectTargetListParam = new AnomalyDetectTargetListParam(this,
    "targetList", "A structure for target list")
  
  def getTargetList: List[AnomalyDetectTargetList] = {
    $(targetList)
  }
  
  def setTargetList(value: List[AnomalyDetectTargetList]): this.type = {
    set(targetList, value)
  }
  
  val seasonPeriod: IntParam = new IntParam(this, "seasonPeriod", "seasonal period length")
  
  def getSeasonPeriod: Int = {
    $(seasonPeriod)
  }
  
  def setSeasonPeriod(value: Int): this.type = {
    set(seasonPeriod, value)
  }
  
  /**
   * The string "additveOutlier", not the field name, is the key Spark uses for this param in param
   * maps and saved param JSON, so changing it stops existing JSON from matching.
   */
  val additiveOutlier: BooleanParam = new BooleanParam(this, "additveOutlier", "compute additive outlier.")
  
  def getAdditiveOutlier: Boolean = {
    $(additiveOutlier)
  }
  
  def setAdditveOutlier(value: Boolean): this.type = {
    set(additiveOutlier, value)
  }
  
  val levelShift: BooleanParam = new BooleanParam(this, "levelShift", "compute level shift.")
  
  def getLevelShift: Boolean = {
    $(levelShift)
  }
  
  def setLevelShift(value: Boolean): this.type = {
    set(levelShift, value)
  }
  
  val turningPoint: BooleanParam = new BooleanParam(this, "turningPoint", "compute turning point.")
  
  def getTurningPoint: Boolean = {
    $(turningPoint)
  }
  
  def setTurningPoint(value: Boolean): this.type = {
    set(turningPoint, value)
  }
  
  val varianceChange: BooleanParam = new BooleanParam(this, "varianceChange", "do variance change analysis.")
  
  def getVarianceChange: Boolean = {
    $(varianceChange)
  }
  
  def setVarianceChange(value: Boolean): this.type = {
    set(varianceChange, value)
  }
  
  val relativeChange: DoubleParam = new DoubleParam(this, "relativeChange", "")
  
  def getRelativeChange: Double = {
    $(relativeChange)
  }
  
  def setRelativeChange(value: Double): AnomalyDetectionParams = {
    set(relativeChange, value)
  }
  
  val postDuration: IntParam = new IntParam(this, "postDuration", "")
  
  def getPostDuration: Int = {
    $(postDuration)
  }
  
  def setPostDuration(value: Int): AnomalyDetectionParams = {
    set(postDuration, value)
  }
  
  val preDuration: IntParam = new IntParam(this, "preDuration", "")
  
  def getPreDuration: Int = {
    $(preDuration)
  }
  
  def setPreDuration(value: Int): AnomalyDetectionParams = {
    set(preDuration, value)
  }
  
  val windowSize: IntParam = new IntParam(this, "windowSize", "")
  
  def getWindowSize: Int = {
    $(windowSize)
  }
  
  def setWindowSize(value: Int): AnomalyDetectionParams = {
    set(windowSize, value)
  }
  
  val levelShiftWindowSize: IntParam = new IntParam(this, "levelShiftWindowSize", "")
  
  def getLevelShiftWindowSize: Int = {
    $(levelShiftWindowSize)
  }
  
  def setLevelShiftWindowSize(value: Int): AnomalyDetectionParams = {
    set(levelShiftWindowSize, value)
  }
  
  val zScoreThreshold: DoubleParam = new DoubleParam(this, "zScoreThreshold", "")
  
  def getZScoreThreshold: Double = {
    $(zScoreThreshold)
  }
  
  def setZScoreThreshold(value: Double): AnomalyDetectionParams = {
    set(zScoreThreshold, value)
  }
  
  val sigLevel: DoubleParam = new DoubleParam(this, "sigLevel", "")
  
  def getSigLevel: Double = {
    $(sigLevel)
  }
  
  def setSigLevel(value: Double): AnomalyDetectionParams = {
    set(sigLevel, value)
  }
  
  val movingSize: IntParam = new IntParam(this, "movingSize", "")
  
  def getMovingSize: Int = {
    $(movingSize)
  }
  
  def setMovingSize(value: Int): AnomalyDetectionParams = {
    set(movingSize, value)
  }
  
  // Defaults apply only to params that are never set; calling a setter overrides them, and $ reads
  // the set value first.
  setDefault(seasonPeriod -> 1)
  setDefault(additiveOutlier -> true)
  setDefault(levelShift -> false)
  setDefault(turningPoint -> false)
  setDefault(varianceChange -> false)
  setDefault(relativeChange -> 0.2)
  setDefault(postDuration -> 5)
  setDefault(preDuration -> 5)
  setDefault(windowSize -> 3)
  setDefault(levelShiftWindowSize -> 5)
  setDefault(zScoreThreshold -> 3.0)
  setDefault(sigLevel -> 0.05)
  setDefault(movingSize -> 5)
}

/**
 * Each list is a list of string lists; None means the key is absent, which stays distinct from
 * Some(Nil).
 */
case class AnomalyDetectTargetList(
  targetIncludeList: Option[List[List[String]]] = None,
  targetExcludeList: Option[List[List[String]]] = None) {
  
  /**
   * Each defined list becomes a Parameter whose value is a ListParamValue of inner ListParamValues
   * of StringParamValue. For example, targetIncludeList = Some(List(List("a"), List("b","c")))
   * gives one Parameter holding two lists, of one and two strings.
   */
  private[spss] def toAF: ParamValue = {
    val seq = Seq(
      targetIncludeList.map(d => new Parameter("targetIncludeList",
        new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])).toArray.asInstanceOf[Array[ParamValue]]))),
      targetExcludeList.map(d => new Parameter("targetExcludeList",
        new ListParamValue(d.map(s => new ListParamValue(s.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]])).toArray.asInstanceOf[Array[ParamValue]])))
    )
    // Dropping the None entries means an absent list adds no Parameter, so both None yields an
    // empty StructParamValue.
    new StructParamValue(seq.filter(_.nonEmpty).map(_.get).toArray[Parameter])
  }
}

object AnomalyDetectTargetList {
  
  def jValueEncode(value: AnomalyDetectTargetList): JValue = {
    // An undefined list is paired with the empty key and JNothing, and render drops JNothing
    // fields. So include Some(List(List("a","b"))) with exclude None renders as
    // {"targetIncludeList":[["a","b"]]}.
    val json = (
      if (value.targetIncludeList.isDefined) "targetIncludeList" -> 
      JArray(value.targetIncludeList.get.map { w => JArray(w.map { s => JString(s) }) }) else "" -> JNothing
    ) ~ (
      if (value.targetExcludeList.isDefined) "targetExcludeList" -> 
      JArray(value.targetExcludeList.get.map { w => JArray(w.map { s => JString(s) }) }) else "" -> JNothing
    )

    render(json)
  }
  
  /**
   * Inverse of jValueEncode: a field the encoder dropped reads back as None, so encode then decode
   * gives back the same value.
   */
  def jValueDecode(jValue: JValue): AnomalyDetectTargetList = {
    implicit val formats: Formats = DefaultFormats
    // As with the exclude list, a missing or null include key gives None.
    val targetList = getOption2List("targetIncludeList", jValue)
    val targetExcludeList = getOption2List("targetExcludeList", jValue)
     
    new AnomalyDetectTargetList(
      targetIncludeList = targetList,
      targetExcludeList = targetExcludeList
    )
  }
  
  // A missing or null key decodes as None
  def getOption2List(key: String, jValue: JValue): Option[List[List[String]]] = {
    implicit val formats: Formats = DefaultFormats
    if (jValue \ key == JNothing || jValue \ key == JNull) {
      None
    } else {
      // The value must have the shape of an array of string arrays; anything else makes extract
      // throw rather than return None.
      Some((jValue \ key).extract[List[List[String]]])
    }
  }
  
}

/**
 * By default isValid accepts every list, including an empty one.
 */
class AnomalyDetectTargetListParam(parent: Identifiable, name: String, doc: String,
  isValid: List[AnomalyDetectTargetList] => Boolean = (in: List[AnomalyDetectTargetList]) => true)
  extends Param[List[AnomalyDetectTargetList]](parent, name, doc, isValid) {

  /**
   * Each element is encoded on its own and the results are wrapped in one compact JSON array; an
   * empty list gives "[]".
   */
  override def jsonEncode(value: List[AnomalyDetectTargetList]): String = {
    val json = value.map { item => AnomalyDetectTargetList.jValueEncode(item) }
    compact(render(JArray(json)))
  }

  override def jsonDecode(json: String): List[AnomalyDetectTargetList] = {
    val jValue = parse(json)
    // For the array written by jsonEncode, children are its elements in order, so each object
    // decodes to one AnomalyDetectTargetList and "[]" gives Nil.
    jValue.children.map { jV => AnomalyDetectTargetList.jValueDecode(jV) }
  }
}
