/*
 * Declares a Spark ML estimator that sends its parameters to a time-series exploration component
 * identified as "tse", together with the model type it produces. The estimator holds parameters
 * for clustering, unit-root testing, ACF/PACF/CCF, change detection and interestingness weighting.
 * paramNameMap renames some of them for the component. makeScorer builds the model on the
 * estimator's own container manager and points it at the estimator's uid as its input container
 * key. Companion objects supply loading through SPSSDefaultReadable, and a no-argument apply for
 * the estimator that uses a local container manager.
 */
package com.ibm.spss.ml.forecasting

import com.ibm.spss.ml.common.{AFEstimator, ContainerStateManager, IdentityScorer, ImpleSPSSModel, LocalContainerManager}
import com.ibm.spss.ml.common.params._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * The default uid is a fresh random identifier with prefix "tse", so each instance built without
 * an explicit uid is distinct; makeScorer later gives this uid to the model as its input container
 * key.
 */
case class TimeSeriesExploration(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("tse")
) extends AFEstimator[TimeSeriesExplorationModel] {
  /**
   * Corresponding python module id
   */
  protected def afModuleId: String = "tse"

  /**
   * Corresponding python component id
   */
  protected def afComponentId: String = "tse"

  /**
   * Builds a new estimator on the same manager and applies the merged map through setAllParams;
   * extractParamMap layers defaults, then set values, then extra, so entries in extra win. The uid
   * is not passed, so the copy gets the default random one.
   */
  def copy(extra: ParamMap): TimeSeriesExploration =
    new TimeSeriesExploration(manager)
      .setAllParams(this.extractParamMap(extra))

  /**
   * create a model to make prediction
   *
   * @param runingMode      running mode
   * @param modelParamMap   parameters for model
   * @return a scorer
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): TimeSeriesExplorationModel =
    // Both arguments are ignored. The model shares this estimator's manager and gets one input
    // key, this uid: an estimator with uid tse_abc yields a model whose input keys are
    // List("tse_abc").
    new TimeSeriesExplorationModel(manager)
      .setInputContainerKeys(List(this.uid))

  /**
   * parameter names that do not follow the naming conversion rule
   *
   * @return name map where key is parameter name in scala and value is parameter name in python
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "numInEachCluster" -> "numInACluster",
    "numCluster" -> "SFClusterNum",
    "unitRootTest" -> "URT",
    "unitRootTestModelType" -> "urtModelType",
    "unitRootTestStatistics" -> "urtTestStatistics",
    "relativeChange" -> "tpThreshold",
    "postDuration" -> "dcThresholdK1",
    "preDuration" -> "dcThresholdK2",
    "windowSize" -> "windowLen"
  )

  /**
   * Every param here has an empty doc string and no default set in this class, so one left unset
   * is absent from extractParamMap. Each setter returns the estimator for chaining.
   */
  val autoExploration = new BooleanParam(this, "autoExploration", "")
  def setAutoExploration(value: Boolean): TimeSeriesExploration = set(autoExploration, value)

  val clustering = new BooleanParam(this, "clustering", "")
  def setClustering(value: Boolean): TimeSeriesExploration = set(clustering, value)

  val unitRootTest = new BooleanParam(this, "unitRootTest", "")
  def setUnitRootTest(value: Boolean): TimeSeriesExploration = set(unitRootTest, value)

  val ACF = new BooleanParam(this, "ACF", "")
  def setACF(value: Boolean): TimeSeriesExploration = set(ACF, value)

  val PACF = new BooleanParam(this, "PACF", "")
  def setPACF(value: Boolean): TimeSeriesExploration = set(PACF, value)

  val CCF = new BooleanParam(this, "CCF", "")
  def setCCF(value: Boolean): TimeSeriesExploration = set(CCF, value)

  val sigLevel = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): TimeSeriesExploration = set(sigLevel, value)

  val movingSize = new IntParam(this, "movingSize", "")
  def setMovingSize(value: Int): TimeSeriesExploration = set(movingSize, value)

  /**
   * No validator is attached, so any string is accepted when set; the same holds for the other
   * String params.
   */
  val determineClustersNumMethod = new Param[String](this, "determineClustersNumMethod", "")
  def setDetermineClustersNumMethod(value: String): TimeSeriesExploration = set(determineClustersNumMethod, value)

  val maxAutoClustersNum = new IntParam(this, "maxAutoClustersNum", "")
  def setMaxAutoClustersNum(value: Int): TimeSeriesExploration = set(maxAutoClustersNum, value)

  val minAutoClustersNum = new IntParam(this, "minAutoClustersNum", "")
  def setMinAutoClustersNum(value: Int): TimeSeriesExploration = set(minAutoClustersNum, value)

  /**
   * Sent under the name SFClusterNum through paramNameMap, just as numInEachCluster below goes out
   * as numInACluster.
   */
  val numCluster = new IntParam(this, "numCluster", "")
  def setNumCluster(value: Int): TimeSeriesExploration = set(numCluster, value)

  val distMeasureMethod = new Param[String](this, "distMeasureMethod", "")
  def setDistMeasureMethod(value: String): TimeSeriesExploration = set(distMeasureMethod, value)

  val clusterCriterion = new Param[String](this, "clusterCriterion", "")
  def setClusterCriterion(value: String): TimeSeriesExploration = set(clusterCriterion, value)

  val numInEachCluster = new IntParam(this, "numInEachCluster", "")
  def setNumInEachCluster(value: Int): TimeSeriesExploration = set(numInEachCluster, value)

  val unitRootTestModelType = new Param[String](this, "unitRootTestModelType", "")
  def setUnitRootTestModelType(value: String): TimeSeriesExploration = set(unitRootTestModelType, value)

  val unitRootTestStatistics = new Param[String](this, "unitRootTestStatistics", "")
  def setUnitRootTestStatistics(value: String): TimeSeriesExploration = set(unitRootTestStatistics, value)

  val maxACFLag = new IntParam(this, "maxACFLag", "")
  def setMaxACFLag(value: Int): TimeSeriesExploration = set(maxACFLag, value)

  val maxCCFLag = new IntParam(this, "maxCCFLag", "")
  def setMaxCCFLag(value: Int): TimeSeriesExploration = set(maxCCFLag, value)

  val stdErrorMethod = new Param[String](this, "stdErrorMethod", "")
  def setStdErrorMethod(value: String): TimeSeriesExploration = set(stdErrorMethod, value)

  val maxTSNumForCCF = new IntParam(this, "maxTSNumForCCF", "")
  def setMaxTSNumForCCF(value: Int): TimeSeriesExploration = set(maxTSNumForCCF, value)

  /**
   * Takes a list of string lists stored through StrListsParam; nothing about the inner lists'
   * lengths or contents is checked here.
   */
  val seriesIDList = new StrListsParam(this, "seriesIDList", "")
  def setSeriesIDList(value: List[List[String]]): TimeSeriesExploration = set(seriesIDList, value)

  val seriesIDListForCCF = new StrListsParam(this, "seriesIDListForCCF", "")
  def setSeriesIDListForCCF(value: List[List[String]]): TimeSeriesExploration = set(seriesIDListForCCF, value)

  /**
   * relativeChange, postDuration and preDuration go out as tpThreshold, dcThresholdK1 and
   * dcThresholdK2. Renaming any of these Scala params needs a matching edit to paramNameMap, or
   * the component gets the wrong name.
   */
  val relativeChange = new DoubleParam(this, "relativeChange", "")
  def setRelativeChange(value: Double): TimeSeriesExploration = set(relativeChange, value)

  val postDuration = new IntParam(this, "postDuration", "")
  def setPostDuration(value: Int): TimeSeriesExploration = set(postDuration, value)

  val preDuration = new IntParam(this, "preDuration", "")
  def setPreDuration(value: Int): TimeSeriesExploration = set(preDuration, value)

  /**
   * Sent as windowLen, while levelShiftWindowSize below has no map entry and keeps its own name
   * under the default naming rule.
   */
  val windowSize = new IntParam(this, "windowSize", "")
  def setWindowSize(value: Int): TimeSeriesExploration = set(windowSize, value)

  val levelShiftWindowSize = new IntParam(this, "levelShiftWindowSize", "")
  def setLevelShiftWindowSize(value: Int): TimeSeriesExploration = set(levelShiftWindowSize, value)

  val zScoreThreshold = new DoubleParam(this, "zScoreThreshold", "")
  def setZScoreThreshold(value: Double): TimeSeriesExploration = set(zScoreThreshold, value)

  val seasonPeriod = new IntParam(this, "seasonPeriod", "")
  def setSeasonPeriod(value: Int): TimeSeriesExploration = set(seasonPeriod, value)

  val missingThreshold = new DoubleParam(this, "missingThreshold", "")
  def setMissingThreshold(value: Double): TimeSeriesExploration = set(missingThreshold, value)

  val coefVarThreshold = new DoubleParam(this, "coefVarThreshold", "")
  def setCoefVarThreshold(value: Double): TimeSeriesExploration = set(coefVarThreshold, value)

  val interestingnessWeight = new DoubleArrayParam(this, "interestingnessWeight", "")
  /**
   * Unlike the other setters this returns this.type rather than naming the class; chaining works
   * the same way.
   */
  def setInterestingnessWeight(value: Array[Double]): this.type = set(interestingnessWeight, value)
}

/**
 * Loading goes through SPSSDefaultReadable. apply is a no-argument constructor that runs on a new
 * LocalContainerManager with a fresh "tse" uid.
 */
object TimeSeriesExploration extends SPSSDefaultReadable[TimeSeriesExploration] {
  def apply(): TimeSeriesExploration = {
    new TimeSeriesExploration(LocalContainerManager(), Identifiable.randomUID("tse"))
  }
}

/**
 * This is the type makeScorer returns. Its "tse-score" uid prefix sets it apart from the
 * estimator, and it declares no params of its own beyond those it inherits.
 */
case class TimeSeriesExplorationModel(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("tse-score")
) extends ImpleSPSSModel[TimeSeriesExplorationModel]
  with IdentityScorer[TimeSeriesExplorationModel] {

  /**
   * Follows the estimator's copy: the manager is kept, the params are merged with extra, and the
   * uid falls back to a new random one.
   */
  def copy(extra: ParamMap): TimeSeriesExplorationModel = {
    new TimeSeriesExplorationModel(manager)
      .setAllParams(this.extractParamMap(extra))
  }

}

/**
 * Gives saved models the same SPSSDefaultReadable loading as the estimator, with no apply
 * shortcut.
 */
object TimeSeriesExplorationModel extends SPSSDefaultReadable[TimeSeriesExplorationModel]
