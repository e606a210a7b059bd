/*
 * Declares a Spark ML estimator that holds the settings for time-series exploration as typed
 * Params. Exploration steps include unit-root tests, ACF, PACF, CCF, clustering and thresholds.
 * Each setter stores one value with set and returns this instance, so calls can be chained in any
 * order. copy builds a fresh instance on the same ContainerStateManager and carries the merged
 * params across. makeScorer overrides a member of AFEstimator to produce an IdentityScorer tied to
 * this estimator's uid and manager, and the "tse" ids name the component and module.
 */
package com.ibm.spss.ml.timeseries

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params.StrListsParam

/**
 * Each construction draws a new random uid with the "tse" prefix. Two instances built on one
 * manager are therefore separate param owners. The manager given here is passed unchanged to
 * copies and to the scorer.
 */
case class TimeSeriesExploration(override val manager: ContainerStateManager) extends {
  /** Smbol for identify this component; set early so that params created during trait initialization see it */
  val uid: String = Identifiable.randomUID("tse")
} with Estimator[IdentityScorer] with AFEstimator[IdentityScorer] {
  /** analytic framework component id */
  protected def afComponentId: String = "tse"

  /** analytic framework module id */
  protected def afModuleId: String = "tse"

  /**
   * Every param here has an empty doc string, and this class declares no defaults. Reading a param
   * that was never set, with $ or getOrDefault, raises NoSuchElementException under Spark's Params
   * rules.
   */
  val dimFieldList: StringArrayParam = new StringArrayParam(this, "dimFieldList", "")
  val metricField: Param[String] = new Param[String](this, "metricField", "")
  val valuesField: Param[String] = new Param[String](this, "valuesField", "")
  val numOfTimeSeries: IntParam = new IntParam(this, "numOfTimeSeries", "")
  val mrJob: Param[String] = new Param[String](this, "mrJob", "")
  val seasonalPeriod: IntParam = new IntParam(this, "seasonalPeriod", "")
  val autoExploration: BooleanParam = new BooleanParam(this, "autoExploration", "")
  val clustering: BooleanParam = new BooleanParam(this, "clustering", "")
  val URT: BooleanParam = new BooleanParam(this, "URT", "")
  val ACF: BooleanParam = new BooleanParam(this, "ACF", "")
  val PACF: BooleanParam = new BooleanParam(this, "PACF", "")
  val CCF: BooleanParam = new BooleanParam(this, "CCF", "")
  val sigLevel: DoubleParam = new DoubleParam(this, "sigLevel", "")
  val movingSize: IntParam = new IntParam(this, "movingSize", "")
  val tpThreshold: DoubleParam = new DoubleParam(this, "tpThreshold", "")
  val dcThresholdK1: IntParam = new IntParam(this, "dcThresholdK1", "")
  val dcThresholdK2: IntParam = new IntParam(this, "dcThresholdK2", "")
  val windowLen: IntParam = new IntParam(this, "windowLen", "")
  val maxLag: IntParam = new IntParam(this, "maxLag", "")
  val determineClustersNumMethod: Param[String] = new Param[String](this, "determineClustersNumMethod", "")
  val maxAutoClustersNum: IntParam = new IntParam(this, "maxAutoClustersNum", "")
  val minAutoClustersNum: IntParam = new IntParam(this, "minAutoClustersNum", "")
  val SFClusterNum: IntParam = new IntParam(this, "SFClusterNum", "")
  val distMeasureMethod: Param[String] = new Param[String](this, "distMeasureMethod", "")
  val clusterCriterion: Param[String] = new Param[String](this, "clusterCriterion", "")
  val numInACluster: IntParam = new IntParam(this, "numInACluster", "")
  val urtModelType: Param[String] = new Param[String](this, "urtModelType", "")
  val urtTestStatistics: Param[String] = new Param[String](this, "urtTestStatistics", "")
  val maxACFLag: IntParam = new IntParam(this, "maxACFLag", "")
  val maxCCFLag: IntParam = new IntParam(this, "maxCCFLag", "")
  val stdErrorMethod: Param[String] = new Param[String](this, "stdErrorMethod", "")
  val maxTSNumForCCF: IntParam = new IntParam(this, "maxTSNumForCCF", "")
  val missingThreshold: DoubleParam = new DoubleParam(this, "missingThreshold", "")
  val coefVarThreshold: DoubleParam = new DoubleParam(this, "coefVarThreshold", "")
  val source: Param[String] = new Param[String](this, "source", "")
  val encodeSeriesID: BooleanParam = new BooleanParam(this, "encodeSeriesID", "")
  /**
   * StrListsParam holds nested string lists, as the List[List[String]] setters below show.
   */
  val seriesIDList: StrListsParam = new StrListsParam(this, "seriesIDList", "")
  val seriesIDListForCCF: StrListsParam = new StrListsParam(this, "seriesIDListForCCF", "")

  /**
   * extractParamMap(extra) merges defaults, explicitly set values and extra, with extra taking
   * precedence. For example, if sigLevel was set to 0.05 and extra maps it to 0.01, the copy gets
   * 0.01. The new instance shares this one's manager object rather than creating another.
   */
  def copy(extra: ParamMap): TimeSeriesExploration = {
    new TimeSeriesExploration(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The scorer is named "tse-score" and receives this estimator's uid and manager.
   */
  override protected def makeScorer: IdentityScorer = new IdentityScorer("tse-score", uid, manager)

  /**
   * Each setter stores the value through Params.set and returns this instance for chaining. The
   * params are created without validators, so Spark's default accepts any value. Negative counts,
   * lags or thresholds are not rejected here.
   */
  def setDimFieldList(value: Array[String]): TimeSeriesExploration = set(dimFieldList, value)
  def setMetricField(value: String): TimeSeriesExploration = set(metricField, value)
  def setValuesField(value: String): TimeSeriesExploration = set(valuesField, value)
  def setNumOfTimeSeries(value: Int): TimeSeriesExploration = set(numOfTimeSeries, value)
  def setMrJob(value: String): TimeSeriesExploration = set(mrJob, value)
  def setSeasonalPeriod(value: Int): TimeSeriesExploration = set(seasonalPeriod, value)
  def setAutoExploration(value: Boolean): TimeSeriesExploration = set(autoExploration, value)
  def setClustering(value: Boolean): TimeSeriesExploration = set(clustering, value)
  def setURT(value: Boolean): TimeSeriesExploration = set(URT, value)
  def setACF(value: Boolean): TimeSeriesExploration = set(ACF, value)
  def setPACF(value: Boolean): TimeSeriesExploration = set(PACF, value)
  def setCCF(value: Boolean): TimeSeriesExploration = set(CCF, value)
  def setSigLevel(value: Double): TimeSeriesExploration = set(sigLevel, value)
  def setMovingSize(value: Int): TimeSeriesExploration = set(movingSize, value)
  def setTpThreshold(value: Double): TimeSeriesExploration = set(tpThreshold, value)
  def setDcThresholdK1(value: Int): TimeSeriesExploration = set(dcThresholdK1, value)
  def setDcThresholdK2(value: Int): TimeSeriesExploration = set(dcThresholdK2, value)
  def setWindowLen(value: Int): TimeSeriesExploration = set(windowLen, value)
  def setMaxLag(value: Int): TimeSeriesExploration = set(maxLag, value)
  /**
   * String-valued method choices such as this one are stored as given, with no check against a
   * fixed set of names.
   */
  def setDetermineClustersNumMethod(value: String): TimeSeriesExploration = set(determineClustersNumMethod, value)
  def setMaxAutoClustersNum(value: Int): TimeSeriesExploration = set(maxAutoClustersNum, value)
  /**
   * Nothing here requires minAutoClustersNum to be at most maxAutoClustersNum; each value is
   * stored independently.
   */
  def setMinAutoClustersNum(value: Int): TimeSeriesExploration = set(minAutoClustersNum, value)
  def setSFClusterNum(value: Int): TimeSeriesExploration = set(SFClusterNum, value)
  def setDistMeasureMethod(value: String): TimeSeriesExploration = set(distMeasureMethod, value)
  def setClusterCriterion(value: String): TimeSeriesExploration = set(clusterCriterion, value)
  def setNumInACluster(value: Int): TimeSeriesExploration = set(numInACluster, value)
  def setUrtModelType(value: String): TimeSeriesExploration = set(urtModelType, value)
  def setUrtTestStatistics(value: String): TimeSeriesExploration = set(urtTestStatistics, value)
  def setMaxACFLag(value: Int): TimeSeriesExploration = set(maxACFLag, value)
  def setMaxCCFLag(value: Int): TimeSeriesExploration = set(maxCCFLag, value)
  def setStdErrorMethod(value: String): TimeSeriesExploration = set(stdErrorMethod, value)
  def setMaxTSNumForCCF(value: Int): TimeSeriesExploration = set(maxTSNumForCCF, value)
  def setMissingThreshold(value: Double): TimeSeriesExploration = set(missingThreshold, value)
  def setCoefVarThreshold(value: Double): TimeSeriesExploration = set(coefVarThreshold, value)
  def setSource(value: String): TimeSeriesExploration = set(source, value)
  def setEncodeSeriesID(value: Boolean): TimeSeriesExploration = 
    set(encodeSeriesID, value)
  /**
   * The nested list is stored as passed. Calling the setter again replaces the whole list rather
   * than appending to it.
   */
  def setSeriesIDList(value: List[List[String]]): TimeSeriesExploration = 
    set(seriesIDList, value)
  def setSeriesIDListForCCF(value: List[List[String]]): TimeSeriesExploration = 
    set(seriesIDListForCCF, value)
}

/**
 * The case class also gets a generated apply(manager). This no-argument overload adds a default
 * that builds its manager with LocalContainerManager().
 */
object TimeSeriesExploration {
  /**
    * Creates an instance of [[TimeSeriesExploration]] with [[LocalContainerManager]]
    **/
  def apply():TimeSeriesExploration = new TimeSeriesExploration(LocalContainerManager())
}
