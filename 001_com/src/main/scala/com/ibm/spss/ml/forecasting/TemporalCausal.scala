/*
 * Declares Spark ML wrappers for a temporal causal modelling engine: one estimator, two scoring
 * models and four utilities. Each wrapper is a set of typed params, a paramNameMap and the module
 * id "tcm" with its own component id. Setters store values through Spark's set and return the
 * instance, so calls chain. The classes add no processing beyond copy and makeScorer, and
 * makeScorer gives the new TemporalCausalModel the estimator's uid as its input container key.
 * Every class keeps a ContainerStateManager that copy passes on unchanged; the utilities also keep
 * an implicit SQLContext, and three of them keep a DataFrame exposed as inputData.
 */
package com.ibm.spss.ml.forecasting

import org.apache.spark.ml.param._
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.SQLContext
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common.AFEstimator;
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.DirectorScorer
import com.ibm.spss.ml.common.DirectorUtility
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * The uid defaults to "tcm_" plus a random suffix from Identifiable.randomUID, and makeScorer
 * later reuses that uid as the scorer's input container key.
 */
case class TemporalCausal(
    override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tcm")) extends AFEstimator[TemporalCausalModel] {

  /**
   * Keys are name strings of params declared below, each paired with a different name.
   * targetPredictorList, maxLag, modelsPerJob, parallelMode, interestingness,
   * interestingnessWeight and outlierThreshold have no entry. A param renamed below needs its key
   * renamed here to stay paired.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "maxNumPredictor" -> "maxNumberOfPredictor", "CILevel" -> "confidenceLevel", "tolerance" -> "epsilon",
    "outTopPredictors" -> "exportTop2Top3", "outCovarMatrix" -> "exportCovarianceMatrix")
  /**
   * Every class in this document uses module id "tcm"; the component ids tcm, score, ar, summary,
   * rca, od and sa tell them apart.
   */
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "tcm"
  /**
   * extractParamMap(extra) merges defaults, then this instance's set values, then extra, with
   * later entries winning, so a param given in extra overrides the copied value.
   */
  def copy(extra: ParamMap): TemporalCausal = {
    // Only manager is passed, so the copy draws a fresh random uid instead of keeping this one.
    new TemporalCausal(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The result is built from two values only: this estimator's manager and a one-element key list
   * holding its uid. For example, an estimator with uid "tcm_" plus a suffix yields List of that
   * same string, which names the estimator instance that built the model.
   */
  protected def makeScorer(
    runingMode: Int,
    modelParamMap: ParamMap): TemporalCausalModel = {
    // The model is created with its own default uid, so it carries a "tcm-score_" prefix even when
    // built here.
    new TemporalCausalModel(manager = manager).setInputContainerKeys(List(uid))
  }

  /**
   * Like every param in this document, this one is created with an empty doc string, so Spark's
   * explainParams shows no description for it.
   */
  val targetPredictorList: PredictorsParam = new PredictorsParam(this, "targetPredictorList", "")
  def setTargetPredictorList(value: List[Predictor]): TemporalCausal = set(targetPredictorList, value)

  val maxNumPredictor: MaxNumberOfPredictorParam = new MaxNumberOfPredictorParam(this, "maxNumPredictor", "")
  def setMaxNumPredictor(value: MaxNumberOfPredictor): TemporalCausal = set(maxNumPredictor, value)

  val maxLag: MaxLagParam = new MaxLagParam(this, "maxLag", "")
  def setMaxLag(value: MaxLag): TemporalCausal = set(maxLag, value)

  val tolerance: DoubleParam = new DoubleParam(this, "tolerance", "")
  def setTolerance(value: Double): TemporalCausal = set(tolerance, value)

  val CILevel: DoubleParam = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): TemporalCausal = set(CILevel, value)

  val outCovarMatrix: BooleanParam = new BooleanParam(this, "outCovarMatrix", "")
  def setOutCovarMatrix(value: Boolean): TemporalCausal = set(outCovarMatrix, value)

  val outTopPredictors: BooleanParam = new BooleanParam(this, "outTopPredictors", "")
  def setOutTopPredictors(value: Boolean): TemporalCausal = set(outTopPredictors, value)

  val modelsPerJob: IntParam = new IntParam(this, "modelsPerJob", "")
  def setModelsPerJob(value: Int): TemporalCausal = set(modelsPerJob, value)

  val parallelMode: Param[String] = new Param(this, "parallelMode", "")
  def setParallelMode(value: String): TemporalCausal = set(parallelMode, value)

  val interestingness: BooleanParam = new BooleanParam(this, "interestingness", "")
  def setInterestingness(value: Boolean): this.type = set(interestingness, value)

  val interestingnessWeight: DoubleArrayParam = new DoubleArrayParam(this, "interestingnessWeight", "")
  def setInterestingnessWeight(value: Array[Double]): this.type = set(interestingnessWeight, value)

  val outlierThreshold: DoubleParam = new DoubleParam(this, "outlierThreshold", "")
  def setOutlierThreshold(value: Double): this.type = set(outlierThreshold, value)

}

/**
 * apply() builds an estimator backed by a new LocalContainerManager with a random uid, so callers
 * need no manager of their own.
 */
object TemporalCausal extends SPSSDefaultReadable[TemporalCausal] {
  
  def apply(): TemporalCausal = new TemporalCausal(LocalContainerManager())
  
}

/**
 * A scorer whose uid defaults to "tcm-score_" plus a random suffix; it shares the module id of the
 * estimator but uses component id "score".
 */
case class TemporalCausalModel(
    override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tcm-score")) extends ImpleSPSSModel[TemporalCausalModel] with DirectorScorer[TemporalCausalModel] {

  /**
   * Every param of this class except forecast and fit has an entry here. CILevel maps to the same
   * name it maps to in TemporalCausal.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "targets" -> "fieldSetting", "reestimate" -> "re-estimate",
    "CILevel" -> "confidenceLevel", "dataEncoded" -> "isDataEncoded", "outInputData" -> "isOutputInputData",
    "outTargetValues" -> "outputOriginalValue")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "score"
  /**
   * As in TemporalCausal.copy, the copy keeps manager and the merged params but draws a new uid.
   */
  def copy(extra: ParamMap): TemporalCausalModel = {
    new TemporalCausalModel(manager).setAllParams(extractParamMap(extra))
  }

  val dataEncoded: BooleanParam = new BooleanParam(this, "dataEncoded", "")
  def setDataEncoded(value: Boolean): TemporalCausalModel = set(dataEncoded, value)

  val outInputData: BooleanParam = new BooleanParam(this, "outInputData", "")
  def setOutInputData(value: Boolean): TemporalCausalModel = set(outInputData, value)

  val targets: FieldSettingsParam = new FieldSettingsParam(this, "targets", "")
  def setTargets(value: FieldSettings): TemporalCausalModel = set(targets, value)

  val reestimate: BooleanParam = new BooleanParam(this, "reestimate", "")
  def setReestimate(value: Boolean): TemporalCausalModel = set(reestimate, value)

  val forecast: ForecastParam = new ForecastParam(this, "forecast", "")
  def setForecast(value: Forecast): TemporalCausalModel = set(forecast, value)

  val fit: FitParam = new FitParam(this, "fit", "")
  def setFit(value: Fit): TemporalCausalModel = set(fit, value)

  val CILevel: DoubleParam = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): TemporalCausalModel = set(CILevel, value)

  val outTargetValues: BooleanParam = new BooleanParam(this, "outTargetValues", "")
  def setOutTargetValues(value: Boolean): TemporalCausalModel = set(outTargetValues, value)
}

/**
 * Unlike TemporalCausal, this companion defines no no-argument apply, so direct construction needs
 * an explicit ContainerStateManager.
 */
object TemporalCausalModel extends SPSSDefaultReadable[TemporalCausalModel]

/**
 * A second scorer under component id "ar" with the same manager and uid pattern. Its targets and
 * forecast use the Ar param types, and it has no reestimate, fit, CILevel or outInputData params.
 */
case class TemporalCausalAutoRegressiveModel(
    override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tcm-ar")) extends ImpleSPSSModel[TemporalCausalAutoRegressiveModel] with DirectorScorer[TemporalCausalAutoRegressiveModel] {

  /**
   * Its targets, dataEncoded and outTargetValues map to the same names as in TemporalCausalModel;
   * forecast has no entry.
   */
  override protected val paramNameMap: Map[String, String] = Map("targets" -> "fieldSetting", "dataEncoded" -> "isDataEncoded", "outTargetValues" -> "outputOriginalValue")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "ar"
  def copy(extra: ParamMap): TemporalCausalAutoRegressiveModel = {
    new TemporalCausalAutoRegressiveModel(manager).setAllParams(extractParamMap(extra))
  }

  val dataEncoded: BooleanParam = new BooleanParam(this, "dataEncoded", "")
  def setDataEncoded(value: Boolean): TemporalCausalAutoRegressiveModel = set(dataEncoded, value)

  val targets: FieldSettingsArParam = new FieldSettingsArParam(this, "targets", "")
  def setTargets(value: FieldSettingsAr): TemporalCausalAutoRegressiveModel = set(targets, value)

  val forecast: ForecastArParam = new ForecastArParam(this, "forecast", "")
  def setForecast(value: ForecastAr): TemporalCausalAutoRegressiveModel = set(forecast, value)
  
  val outTargetValues: BooleanParam = new BooleanParam(this, "outTargetValues", "")
  def setOutTargetValues(value: Boolean): TemporalCausalAutoRegressiveModel = set(outTargetValues, value)
}

/**
 * Like TemporalCausalModel's companion, this one has no no-argument apply.
 */
object TemporalCausalAutoRegressiveModel extends SPSSDefaultReadable[TemporalCausalAutoRegressiveModel]

// uid is defined early so that params created while the traits initialize see it
case class TemporalCausalSummary(
    override val manager: ContainerStateManager) (implicit val ctx: SQLContext) extends {
  val uid: String = Identifiable.randomUID("tcm-summary")
} with DirectorUtility{

  override protected val paramNameMap: Map[String, String] = Map(
    "GoF" -> "fitStat", "bestModelsSelectionMethod" -> "topType")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "summary"
  /**
   * The constructor needs an implicit SQLContext; inside the class ctx is that implicit, so the
   * copy runs with this instance's context.
   */
  def copy(extra: ParamMap): TemporalCausalSummary = {
    new TemporalCausalSummary(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * A plain Param[String] carries Spark's default always-true validator, so set accepts any
   * string, including an empty one.
   */
  val GoF: Param[String] = new Param[String](this, "GoF", "")
  def setGoF(value: String): TemporalCausalSummary = set(GoF, value)

  val bestModelsSelectionMethod: Param[String] = new Param[String](this, "bestModelsSelectionMethod", "")
  def setBestModelsSelectionMethod(value: String): TemporalCausalSummary = set(bestModelsSelectionMethod, value)

  /**
   * The setter's argument is named v because value already names this param field, and set(value,
   * value) would not reach the field.
   */
  val value: DoubleParam = new DoubleParam(this, "value", "")
  def setValue(v: Double): TemporalCausalSummary = set(value, v)

}

/**
 * The instance is bound to one DataFrame at construction. copy passes the same df and manager, so
 * copies share input data, but each gets a new "tcm-rca_" uid from the early initializer, which
 * runs before the traits as in TemporalCausalSummary.
 */
case class TemporalCausalRootCauseAnalysis(
    df: DataFrame, override val manager: ContainerStateManager) (implicit val ctx: SQLContext) extends {
  val uid: String = Identifiable.randomUID("tcm-rca")
} with DirectorUtility{

  /**
   * stdOutlierTimePoints, nonStdOutlierTimePoints and autoOutlierDetection have no entry. The key
   * "substituedValsMethod" must keep this exact spelling to match the param name below, which
   * differs from the "substituted" spelling used in TemporalCausalScenarioAnalysis.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "targets" -> "targetTimeSeries", "dataEncoded" -> "isDataEncoded",
    "timeInterval4outlierDetection" -> "outlierDetection", "substituedValsMethod" -> "substituedValuesMethod",
    "causalLevel" -> "oldestGeneration")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "rca"
  def copy(extra: ParamMap): TemporalCausalRootCauseAnalysis = {
    new TemporalCausalRootCauseAnalysis(df, manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The field is declared as Some rather than Option, so for these utilities it is never None and
   * always holds the constructor's df.
   */
  override val inputData: Some[DataFrame] = Some(df)

  val dataEncoded: BooleanParam = new BooleanParam(this, "dataEncoded", "")
  def setDataEncoded(value: Boolean): TemporalCausalRootCauseAnalysis = set(dataEncoded, value)

  /**
   * Here targets is a plain string array, while TemporalCausalOutlierDetection and
   * TemporalCausalScenarioAnalysis use TargetTimeSeriesParam; all three map it to the same name
   * "targetTimeSeries".
   */
  val targets: StringArrayParam = new StringArrayParam(this, "targets", "")
  def setTargets(value: Array[String]): TemporalCausalRootCauseAnalysis = set(targets, value)

  val stdOutlierTimePoints: IntArrayParam = new IntArrayParam(this, "stdOutlierTimePoints", "")
  def setStdOutlierTimePoints(value: Array[Int]): TemporalCausalRootCauseAnalysis = set(stdOutlierTimePoints, value)

  val nonStdOutlierTimePoints: NonStdOutlierTimePointsParam = new NonStdOutlierTimePointsParam(this, "nonStdOutlierTimePoints", "")
  def setNonStdOutlierTimePoints(value: NonStdOutlierTimePoints): TemporalCausalRootCauseAnalysis = set(nonStdOutlierTimePoints, value)

  val autoOutlierDetection: BooleanParam = new BooleanParam(this, "autoOutlierDetection", "")
  def setAutoOutlierDetection(value: Boolean): TemporalCausalRootCauseAnalysis = set(autoOutlierDetection, value)

  val causalLevel: IntParam = new IntParam(this, "causalLevel", "")
  def setCausalLevel(value: Int): TemporalCausalRootCauseAnalysis = set(causalLevel, value)

  val substituedValsMethod: Param[String] = new Param[String](this, "substituedValsMethod", "")
  def setSubstituedValsMethod(value: String): TemporalCausalRootCauseAnalysis = set(substituedValsMethod, value)

  val timeInterval4outlierDetection: OutlierDetectionParam = new OutlierDetectionParam(this, "timeInterval4outlierDetection", "")
  def setTimeInterval4outlierDetection(value: OutlierDetection): TemporalCausalRootCauseAnalysis = set(timeInterval4outlierDetection, value)

}

/**
 * The structure matches TemporalCausalRootCauseAnalysis: the same DataFrame and manager are passed
 * through copy, and each instance gets a fresh "tcm-od_" uid.
 */
case class TemporalCausalOutlierDetection(
    df: DataFrame, override val manager: ContainerStateManager) (implicit val ctx: SQLContext) extends {
  val uid: String = Identifiable.randomUID("tcm-od")
} with DirectorUtility{

  /**
   * Only targets and dataEncoded are mapped; the four time bounds and threshold have no entry.
   */
  override protected val paramNameMap: Map[String, String] = Map("targets" -> "targetTimeSeries", "dataEncoded" -> "isDataEncoded")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "od"
  def copy(extra: ParamMap): TemporalCausalOutlierDetection = {
    new TemporalCausalOutlierDetection(df, manager).setAllParams(extractParamMap(extra))
  }

  override val inputData: Some[DataFrame] = Some(df)

  /**
   * The std bounds are single Doubles while the nonStd bounds are Int arrays, so each kind is set
   * through its own pair of setters.
   */
  val stdStartTime: DoubleParam = new DoubleParam(this, "stdStartTime", "")
  def setStdStartTime(value: Double): TemporalCausalOutlierDetection = set(stdStartTime, value)

  val stdEndTime: DoubleParam = new DoubleParam(this, "stdEndTime", "")
  def setStdEndTime(value: Double): TemporalCausalOutlierDetection = set(stdEndTime, value)

  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TemporalCausalOutlierDetection = set(nonStdStartTime, value)

  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TemporalCausalOutlierDetection = set(nonStdEndTime, value)

  val threshold: DoubleParam = new DoubleParam(this, "threshold", "")
  def setThreshold(value: Double): TemporalCausalOutlierDetection = set(threshold, value)

  val dataEncoded: BooleanParam = new BooleanParam(this, "dataEncoded", "")
  def setDataEncoded(value: Boolean): TemporalCausalOutlierDetection = set(dataEncoded, value)

  val targets: TargetTimeSeriesParam = new TargetTimeSeriesParam(this, "targets", "")
  def setTargets(value: TargetTimeSeries): TemporalCausalOutlierDetection = set(targets, value)

}

/**
 * Another DataFrame-bound utility, under component id "sa", with a fresh "tcm-sa_" uid per
 * instance and per copy.
 */
case class TemporalCausalScenarioAnalysis(
    df: DataFrame, override val manager: ContainerStateManager) (implicit val ctx: SQLContext) extends {
  val uid: String = Identifiable.randomUID("tcm-sa")
} with DirectorUtility{

  /**
   * stdStartTime, stdEndTime, nonStdStartTime, nonStdEndTime, stdFurthestTime, nonStdFurthestTime
   * and scenarioID have no entry; all other params of this class do.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "targets" -> "targetTimeSeries", "dataEncoded" -> "isDataEncoded",
    "maxNumDetectedTargets" -> "maxTargetsNum", "maxLevel4AffectedTargets" -> "youngestGeneration",
    "useHistoryDataOnly" -> "isReadOnlyOriginalData",
    "substitutedValsFromData" -> "getSubstitutedValuesFromData", "substitutedVals" -> "substitutedValues",
    "sourceSeries" -> "substitutedValuesSeries", "startIndex" -> "substitutedValuesStartIndexInSeries",
    "rootSeries" -> "rootTimeSeries", "outRawVals" -> "isRawValues", "outCI" -> "isConfidenceIntervals",
    "CILevel" -> "confidenceLevel")
  protected val afModuleId: String = "tcm"
  protected val afComponentId: String = "sa"
  override def copy(extra: ParamMap): TemporalCausalScenarioAnalysis = {
    new TemporalCausalScenarioAnalysis(df, manager).setAllParams(extractParamMap(extra))
  }

  override val inputData: Some[DataFrame] = Some(df)

  val dataEncoded: BooleanParam = new BooleanParam(this, "dataEncoded", "")
  def setDataEncoded(value: Boolean): TemporalCausalScenarioAnalysis = set(dataEncoded, value)

  val rootSeries: StringArrayParam = new StringArrayParam(this, "rootSeries", "")
  def setRootSeries(value: Array[String]): TemporalCausalScenarioAnalysis = set(rootSeries, value)

  val stdStartTime: DoubleParam = new DoubleParam(this, "stdStartTime", "")
  def setStdStartTime(value: Double): TemporalCausalScenarioAnalysis = set(stdStartTime, value)

  val stdEndTime: DoubleParam = new DoubleParam(this, "stdEndTime", "")
  def setStdEndTime(value: Double): TemporalCausalScenarioAnalysis = set(stdEndTime, value)

  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdStartTime, value)

  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdEndTime, value)

  val stdFurthestTime: DoubleParam = new DoubleParam(this, "stdFurthestTime", "")
  def setStdFurthestTime(value: Double): TemporalCausalScenarioAnalysis = set(stdFurthestTime, value)

  val nonStdFurthestTime: IntArrayParam = new IntArrayParam(this, "nonStdFurthestTime", "")
  def setNonStdFurthestTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdFurthestTime, value)

  val substitutedValsFromData: BooleanParam = new BooleanParam(this, "substitutedValsFromData", "")
  def setSubstitutedValsFromData(value: Boolean): TemporalCausalScenarioAnalysis = set(substitutedValsFromData, value)

  /**
   * sourceSeries and startIndex map to names that start with "substitutedValues", grouping them
   * with substitutedVals under the mapped names.
   */
  val sourceSeries: StringArrayParam = new StringArrayParam(this, "sourceSeries", "")
  def setSourceSeries(value: Array[String]): TemporalCausalScenarioAnalysis = set(sourceSeries, value)

  val startIndex: IntParam = new IntParam(this, "startIndex", "")
  def setStartIndex(value: Int): TemporalCausalScenarioAnalysis = set(startIndex, value)

  val substitutedVals: DoubleArrayParam = new DoubleArrayParam(this, "substitutedVals", "")
  def setSubstitutedVals(value: Array[Double]): TemporalCausalScenarioAnalysis = set(substitutedVals, value)

  val targets: TargetTimeSeriesParam = new TargetTimeSeriesParam(this, "targets", "")
  def setTargets(value: TargetTimeSeries): TemporalCausalScenarioAnalysis = set(targets, value)

  val maxLevel4AffectedTargets: IntParam = new IntParam(this, "maxLevel4AffectedTargets", "")
  def setMaxLevel4AffectedTargets(value: Int): TemporalCausalScenarioAnalysis = set(maxLevel4AffectedTargets, value)

  val maxNumDetectedTargets: IntParam = new IntParam(this, "maxNumDetectedTargets", "")
  def setMaxNumDetectedTargets(value: Int): TemporalCausalScenarioAnalysis = set(maxNumDetectedTargets, value)

  /**
   * scenarioID is a plain Param[String], so any string is accepted when set.
   */
  val scenarioID: Param[String] = new Param[String](this, "scenarioID", "")
  def setScenarioID(value: String): TemporalCausalScenarioAnalysis = set(scenarioID, value)

  val outCI: BooleanParam = new BooleanParam(this, "outCI", "")
  def setOutCI(value: Boolean): TemporalCausalScenarioAnalysis = set(outCI, value)

  val outRawVals: BooleanParam = new BooleanParam(this, "outRawVals", "")
  def setOutRawVals(value: Boolean): TemporalCausalScenarioAnalysis = set(outRawVals, value)

  val useHistoryDataOnly: BooleanParam = new BooleanParam(this, "useHistoryDataOnly", "")
  def setUseHistoryDataOnly(value: Boolean): TemporalCausalScenarioAnalysis = set(useHistoryDataOnly, value)

  /**
   * This is the third class with a CILevel param; like the other two, it maps the param to
   * "confidenceLevel".
   */
  val CILevel: DoubleParam = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): TemporalCausalScenarioAnalysis = set(CILevel, value)
}
