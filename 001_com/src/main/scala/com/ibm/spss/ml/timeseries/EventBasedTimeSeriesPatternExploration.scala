/*
 * Defines a Spark ML estimator whose typed params configure event-based time-series pattern
 * exploration: the entity, event type, value and time columns, how time intervals and event values
 * are discretized, a support threshold, a time window and the pattern depth. The companion's apply
 * builds it on LocalContainerManager(), while the primary constructor takes any
 * ContainerStateManager, which copy and makeScorer pass on. Setters only record values and return
 * this instance, so calls chain in any order. The fit step is inherited from the mixed-in traits,
 * and makeScorer supplies the IdentityScorer they return.
 */
package com.ibm.spss.ml.timeseries

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.utils.ParamsSpec
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.IdentityScorer
import com.ibm.spss.ml.common.OutputDataCapabilitiesEstimator
import com.ibm.spss.ml.common.params._

object EventBasedTimeSeriesPatternExploration {
  
  def apply(): EventBasedTimeSeriesPatternExploration = {
    new EventBasedTimeSeriesPatternExploration(LocalContainerManager())
  }
}

/**
 * Scala runs the early-definition block before the Estimator, OutputDataCapabilitiesEstimator and
 * ParamsSpec constructors, so uid holds "ebtspe" plus a random suffix by then; an ordinary member
 * val would still be null while those traits initialize.
 */
case class EventBasedTimeSeriesPatternExploration(override  val manager: ContainerStateManager) 
extends {
  // uid must exist before the mixed-in traits create their params
  val uid = Identifiable.randomUID("ebtspe")
} with Estimator[IdentityScorer] with OutputDataCapabilitiesEstimator[IdentityScorer] with ParamsSpec { 
  
  /**
   * Both identifiers equal the uid prefix, so keep them in step if one changes.
   */
  override def afModuleId = "ebtspe"

  override def afComponentId = "ebtspe"
  
  /**
   * The copy keeps this instance's manager but gets a new random uid. Entries in extra override
   * same-named params from extractParamMap().
   */
  override def copy(extra: ParamMap): EventBasedTimeSeriesPatternExploration = {
    // With maxPatternLevel set to 3 here and 5 in extra, the merged map passed to setAllParams
    // holds 5.
    new EventBasedTimeSeriesPatternExploration(manager).setAllParams(extractParamMap() ++ extra)
  }
 
  /**
   * The scorer is keyed by this estimator's uid and shares its manager, so a copy, which gets a
   * new uid, yields a scorer with a different key.
   */
  override def makeScorer: IdentityScorer = new IdentityScorer(name = "ebtspe-score", key = uid, manager = manager)
   
  // Parameters
  
  val entityIDField: Param[String] = new Param(this, "entityIDField", "")
  /**
   * Every param in this class is built without setDefault and with an empty doc string, so one
   * never set has no value in extractParamMap; each setter stores the value with set and returns
   * this.
   */
  def setEntityIDField(value: String): EventBasedTimeSeriesPatternExploration = set(entityIDField, value)
  
  val eventTypeField: Param[String] = new Param(this, "eventTypeField", "")
  def setEventTypeField(value: String): EventBasedTimeSeriesPatternExploration = set(eventTypeField, value)
  
  val eventValueField: Param[String] = new Param(this, "eventValueField", "")
  def setEventValueField(value: String): EventBasedTimeSeriesPatternExploration = set(eventValueField, value)
  
  val eventTimeField: Param[String] = new Param(this, "eventTimeField", "")
  def setEventTimeField(value: String): EventBasedTimeSeriesPatternExploration = set(eventTimeField, value)
  
  /**
   * Holds the list of failure event types as a whole array, replaced on each call rather than
   * appended to.
   */
  val failureTypeList: StringArrayParam = new StringArrayParam(this, "failureTypeList", "")
  def setFailureTypeList(value: Array[String]): EventBasedTimeSeriesPatternExploration = set(failureTypeList, value)
  
  /**
   * The three-argument Param constructor uses an always-true validator, so any method string, even
   * an empty one, is accepted when set.
   */
  val timeIntervalDiscretMethod: Param[String] = new Param(this, "timeIntervalDiscretMethod", "")
  def setTimeIntervalDiscretMethod(value: String): EventBasedTimeSeriesPatternExploration = set(timeIntervalDiscretMethod, value)
  
  /**
   * Cut points are stored as given, with no sorting or duplicate check.
   */
  val timeIntervalCutPoints: DoubleArrayParam = new DoubleArrayParam(this, "timeIntervalCutPoints", "")
  def setTimeIntervalCutPoints(value: Array[Double]): EventBasedTimeSeriesPatternExploration = set(timeIntervalCutPoints, value)
   
  val timeIntervalNumberOfInitBins: IntParam = new IntParam(this, "timeIntervalNumberOfInitBins", "")
  def setTimeIntervalNumberOfInitBins(value: Int): EventBasedTimeSeriesPatternExploration = set(timeIntervalNumberOfInitBins, value)
   
  /**
   * Min and max state counts are validated independently of each other, so a minimum above the
   * maximum is accepted when set.
   */
  val timeIntervalMinStateNumber: IntParam = new IntParam(this, "timeIntervalMinStateNumber", "")
  def setTimeIntervalMinStateNumber(value: Int): EventBasedTimeSeriesPatternExploration = set(timeIntervalMinStateNumber, value)
   
  val timeIntervalMaxStateNumber: IntParam = new IntParam(this, "timeIntervalMaxStateNumber", "")
  def setTimeIntervalMaxStateNumber(value: Int): EventBasedTimeSeriesPatternExploration = set(timeIntervalMaxStateNumber, value)
  
  val timeIntervalTransformation: Param[String] = new Param(this, "timeIntervalTransformation", "")
  def setTimeIntervalTransformation(value: String): EventBasedTimeSeriesPatternExploration = set(timeIntervalTransformation, value)
  
  val eventValueDiscretMethod: Param[String] = new Param(this, "eventValueDiscretMethod", "")
  def setEventValueDiscretMethod(value: String): EventBasedTimeSeriesPatternExploration = set(eventValueDiscretMethod, value)
  
  val eventValueCutPoints: DoubleArrayParam = new DoubleArrayParam(this, "eventValueCutPoints", "")
  def setEventValueCutPoints(value: Array[Double]): EventBasedTimeSeriesPatternExploration = set(eventValueCutPoints, value)
   
  val eventValueNumberOfInitBins: IntParam = new IntParam(this, "eventValueNumberOfInitBins", "")
  def setEventValueNumberOfInitBins(value: Int): EventBasedTimeSeriesPatternExploration = set(eventValueNumberOfInitBins, value)
   
  val eventValueMinStateNumber: IntParam = new IntParam(this, "eventValueMinStateNumber", "")
  def setEventValueMinStateNumber(value: Int): EventBasedTimeSeriesPatternExploration = set(eventValueMinStateNumber, value)
   
  val eventValueMaxStateNumber: IntParam = new IntParam(this, "eventValueMaxStateNumber", "")
  def setEventValueMaxStateNumber(value: Int): EventBasedTimeSeriesPatternExploration = set(eventValueMaxStateNumber, value)
  
  /**
   * Unlike the scalar params, this one holds an Event value, typed through EventParam.
   */
  val eventValueNumberOfStateEachType: EventParam = new EventParam(this, "eventValueNumberOfStateEachType", "")
  def setEventValueNumberOfStateEachType(value: Event): EventBasedTimeSeriesPatternExploration = set(eventValueNumberOfStateEachType, value)
  
  /**
   * No range validator is attached, so values outside 0 to 1 are not rejected when set.
   */
  val minVerticalSupport: DoubleParam = new DoubleParam(this, "minVerticalSupport", "")
  def setMinVerticalSupport(value: Double): EventBasedTimeSeriesPatternExploration = set(minVerticalSupport, value)
  
  /**
   * startTime and endTime are independent doubles; nothing here requires startTime to be at most
   * endTime.
   */
  val startTime: DoubleParam = new DoubleParam(this, "startTime", "")
  def setStartTime(value: Double): EventBasedTimeSeriesPatternExploration = set(startTime, value)
  
  val endTime: DoubleParam = new DoubleParam(this, "endTime", "")
  def setEndTime(value: Double): EventBasedTimeSeriesPatternExploration = set(endTime, value)
  
  val patternLevelMethod: Param[String] = new Param(this, "patternLevelMethod", "") 
  def setPatternLevelMethod(value: String): EventBasedTimeSeriesPatternExploration = set(patternLevelMethod, value)
  
  /**
   * Like the other IntParams, any integer, including zero or a negative value, is accepted.
   */
  val maxPatternLevel: IntParam = new IntParam(this, "maxPatternLevel", "")
  def setMaxPatternLevel(value: Int): EventBasedTimeSeriesPatternExploration = set(maxPatternLevel, value)
   
  /**
   * A plain boolean flag, unset unless this setter is called.
   */
  val exportDiscretData: BooleanParam = new BooleanParam(this, "exportDiscretData", "")
  def setExportDiscretData(value: Boolean): EventBasedTimeSeriesPatternExploration = set(exportDiscretData, value)
  
}
