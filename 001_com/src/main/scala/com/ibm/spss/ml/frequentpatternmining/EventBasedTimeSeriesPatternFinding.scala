/*
 * Defines a Spark ML estimator and model pair for event-based time series pattern finding, with
 * fitting and scoring inherited from ImpleSPSSEstimator and ImpleSPSSModel. The estimator stores
 * field names, duration and event-value discretization settings, a support threshold, a time
 * window and pattern-level limits as Spark params. makeScorer builds the model on the same
 * ContainerStateManager and points the model's input container keys at the estimator's uid. The
 * model adds its own scoring params and reads PMML or stat XML text back out of its containers.
 * The companion objects supply default reading for each class.
 */
package com.ibm.spss.ml.frequentpatternmining

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.frequentpatternmining.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ContainersUtils
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import scala.util.Success

/**
 * Both constructor arguments have defaults, so a bare instance gets a LocalContainerManager and a
 * random uid with the "ebtspe" prefix.
 */
case class EventBasedTimeSeriesPatternFinding(
    override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("ebtspe"))
  extends ImpleSPSSEstimator[EventBasedTimeSeriesPatternFindingModel]
  with OutputDataCapabilitiesEstimator[EventBasedTimeSeriesPatternFindingModel] {

  /**
   * Module and component ids are both "ebtspe" here, while the model uses component "score" within
   * the same module.
   */
  override protected def afModuleId: String = "ebtspe"
  override protected def afComponentId: String = "ebtspe"

    override def copy(extra: ParamMap): EventBasedTimeSeriesPatternFinding =
    // The copy gets a fresh uid but keeps this instance's manager. Entries in extra override
    // same-named params because the right side of ++ wins.
    new EventBasedTimeSeriesPatternFinding(manager).setAllParams(extractParamMap() ++ extra)
  
  /**
   * Neither runingMode nor modelParamMap is used. The model reuses this estimator's manager, and
   * its single input container key is this estimator's uid, so the estimator must keep the same
   * uid and manager for the model to find what it reads.
   */
  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): EventBasedTimeSeriesPatternFindingModel = 
    new EventBasedTimeSeriesPatternFindingModel(manager)
      .setInputContainerKeys(List(uid))

  /**
   * Each param below has an empty doc string and no default value, and each setter returns this
   * instance so calls can be chained.
   */
  val entityIDField = new Param[String](this, "entityIDField", "")
  def setEntityIDField(value: String): EventBasedTimeSeriesPatternFinding = set(entityIDField, value)

  val eventTypeField = new Param[String](this, "eventTypeField", "")
  def setEventTypeField(value: String): EventBasedTimeSeriesPatternFinding = set(eventTypeField, value)

  val eventValueField = new Param[String](this, "eventValueField", "")
  def setEventValueField(value: String): EventBasedTimeSeriesPatternFinding = set(eventValueField, value)

  val eventTimeField = new Param[String](this, "eventTimeField", "")
  def setEventTimeField(value: String): EventBasedTimeSeriesPatternFinding = set(eventTimeField, value)

  /**
   * Unlike the single-field params above, this one holds an array of strings.
   */
  val interestTypeList = new StringArrayParam(this, "interestTypeList", "")
  def setInterestTypeList(value: Array[String]): EventBasedTimeSeriesPatternFinding = set(interestTypeList, value)

  val durationBinMethod = new Param[String](this, "durationBinMethod", "")
  def setDurationBinMethod(value: String): EventBasedTimeSeriesPatternFinding = set(durationBinMethod, value)

  /**
   * An explicit list of duration cut points, held as an array of doubles.
   */
  val durationCutPointList = new DoubleArrayParam(this, "durationCutPointList", "")
  def setDurationCutPointList(value: Array[Double]): EventBasedTimeSeriesPatternFinding = set(durationCutPointList, value)

  val durationInitialBins = new IntParam(this, "durationInitialBins", "")
  def setDurationInitialBins(value: Int): EventBasedTimeSeriesPatternFinding = set(durationInitialBins, value)

  val durationMinStateNum = new IntParam(this, "durationMinStateNum", "")
  def setDurationMinStateNum(value: Int): EventBasedTimeSeriesPatternFinding = set(durationMinStateNum, value)

  val durationMaxStateNum = new IntParam(this, "durationMaxStateNum", "")
  def setDurationMaxStateNum(value: Int): EventBasedTimeSeriesPatternFinding = set(durationMaxStateNum, value)

  val durationTransformation = new Param[String](this, "durationTransformation", "")
  def setDurationTransformation(value: String): EventBasedTimeSeriesPatternFinding = set(durationTransformation, value)

  val eventValueDiscretizationMethod = new Param[String](this, "eventValueDiscretizationMethod", "")
  def setEventValueDiscretizationMethod(value: String): EventBasedTimeSeriesPatternFinding = set(eventValueDiscretizationMethod, value)

  val eventValueCutPoints = new DoubleArrayParam(this, "eventValueCutPoints", "")
  def setEventValueCutPoints(value: Array[Double]): EventBasedTimeSeriesPatternFinding = set(eventValueCutPoints, value)

  val numInitialBins4EventValue = new IntParam(this, "numInitialBins4EventValue", "")
  def setNumInitialBins4EventValue(value: Int): EventBasedTimeSeriesPatternFinding = set(numInitialBins4EventValue, value)

  val minStateNum4EventValue = new IntParam(this, "minStateNum4EventValue", "")
  def setMinStateNum4EventValue(value: Int): EventBasedTimeSeriesPatternFinding = set(minStateNum4EventValue, value)

  val maxStateNum4EventValue = new IntParam(this, "maxStateNum4EventValue", "")
  def setMaxStateNum4EventValue(value: Int): EventBasedTimeSeriesPatternFinding = set(maxStateNum4EventValue, value)

  /**
   * This param holds an Event value rather than a primitive or array.
   */
  val numStateOfEventValue4EachType = new EventParam(this, "numStateOfEventValue4EachType", "")
  def setNumStateOfEventValue4EachType(value: Event): EventBasedTimeSeriesPatternFinding = set(numStateOfEventValue4EachType, value)

  val verticalSupportThreshold = new DoubleParam(this, "verticalSupportThreshold", "")
  def setVerticalSupportThreshold(value: Double): EventBasedTimeSeriesPatternFinding = set(verticalSupportThreshold, value)

  val startTime = new DoubleParam(this, "startTime", "")
  def setStartTime(value: Double): EventBasedTimeSeriesPatternFinding = set(startTime, value)

  val endTime = new DoubleParam(this, "endTime", "")
  def setEndTime(value: Double): EventBasedTimeSeriesPatternFinding = set(endTime, value)

  val patternLevelMethod = new Param[String](this, "patternLevelMethod", "")
  def setPatternLevelMethod(value: String): EventBasedTimeSeriesPatternFinding = set(patternLevelMethod, value)

  val maxPatternLevel = new IntParam(this, "maxPatternLevel", "")
  def setMaxPatternLevel(value: Int): EventBasedTimeSeriesPatternFinding = set(maxPatternLevel, value)

  val exportDiscretData = new BooleanParam(this, "exportDiscretData", "")
  def setExportDiscretData(value: Boolean): EventBasedTimeSeriesPatternFinding = set(exportDiscretData, value)
}

/**
 * The companion's no-argument apply gives the same result as the case class defaults, and the
 * SPSSDefaultReadable mixin provides reading.
 */
object EventBasedTimeSeriesPatternFinding extends SPSSDefaultReadable[EventBasedTimeSeriesPatternFinding] {
  def apply(): EventBasedTimeSeriesPatternFinding = new EventBasedTimeSeriesPatternFinding()
}

/**
 * Unlike the estimator, the model has no default manager, so callers such as makeScorer must pass
 * one. Its default uid uses the "ebtspe-score" prefix.
 */
case class EventBasedTimeSeriesPatternFindingModel(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("ebtspe-score"))
  extends ImpleSPSSModel[EventBasedTimeSeriesPatternFindingModel]
  with DirectorScorer[EventBasedTimeSeriesPatternFindingModel] {

  override protected val afModuleId: String = "ebtspe"
  override protected val afComponentId: String = "score"

  override def copy(extra: ParamMap): EventBasedTimeSeriesPatternFindingModel =
    // Like the estimator's copy, this keeps the same manager but still draws a new uid. Values
    // in extra take precedence.
    new EventBasedTimeSeriesPatternFindingModel(manager).setAllParams(extractParamMap(extra))

  val compareMethod = new Param[String](this, "compareMethod", "")
  def setCompareMethod(value: String): EventBasedTimeSeriesPatternFindingModel = set(compareMethod, value)

  val outTopPatterns = new IntParam(this, "outTopPatterns", "")
  def setOutTopPatterns(value: Int): EventBasedTimeSeriesPatternFindingModel = set(outTopPatterns, value)

  /**
   * Keeps only containers whose metadata parsed successfully and whose "mime-type" property is the
   * PMML type. It returns null when none match.
   */
  def patternXML(): String = {
    val ce = containers.filter { p => p.containerMeta match {
      case Success(ContainerMeta(props)) => props.get("mime-type").get == "application/vnd.pmml+xml"
      case _ => false
    } }
    if (ce.isEmpty) {
      null
    } else {
      // Only the first entry name of the first matching container is used. With two PMML
      // containers, the second is ignored. That name is then extracted across all containers, not
      // only the matching ones, and the last extracted string is returned.
      val names = ce.take(1)(0).containerEntriesNames
      val pmmlStrs = ContainersUtils.extract(this.containers, Seq(names.head))
      pmmlStrs.last
    }
  }

  /**
   * Works like patternXML but matches the SPSS stat XML mime type. It returns null when no
   * container carries it.
   */
  def statXML(): String = {
    val ce = containers.filter { p => p.containerMeta match {
      case Success(ContainerMeta(props)) => props.get("mime-type").get == "application/vnd.spss.stat+xml"
      case _ => false
    } }
    if (ce.isEmpty) {
      null
    } else {
      // As in patternXML, the first matching container's first entry name is extracted across
      // every container, and the last result wins.
      val names = ce.take(1)(0).containerEntriesNames
      val statXmlStrs = ContainersUtils.extract(this.containers, Seq(names.head))
      statXmlStrs.last
    }
  }

}

/**
 * Provides the default reader for saved models. It has no apply, because a model needs an explicit
 * manager.
 */
object EventBasedTimeSeriesPatternFindingModel extends SPSSDefaultReadable[EventBasedTimeSeriesPatternFindingModel]
