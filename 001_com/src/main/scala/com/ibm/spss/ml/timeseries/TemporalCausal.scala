/*
 * Declares Spark ML wrappers for the "tcm" module: one estimator (TemporalCausal), two scoring
 * models and four utility classes, each holding only typed params, fluent setters and identifiers.
 * The shared ContainerStateManager connects them. The estimator's makeScorer builds a
 * TemporalCausalModel on the same manager and points it at the estimator's uid, so anything stored
 * there under that uid is what the scorer reads. The outlier, root cause and scenario utilities
 * also carry a DataFrame, exposed as inputData, plus an implicit SQLContext. The summary utility
 * carries no DataFrame.
 */
package com.ibm.spss.ml.timeseries

import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._

/**
 * The companion factory is the only constructor shown that needs no arguments. It supplies a fresh
 * LocalContainerManager, so an estimator built this way shares container state with no other
 * object unless its scorer is made from it.
 */
object TemporalCausal {
  def apply(): TemporalCausal = new TemporalCausal(LocalContainerManager())
}

/**
 * As a case class, equality and hashCode consider only the constructor parameter manager. Two
 * estimators over the same manager therefore compare equal, even though their uids differ.
 */
case class TemporalCausal(override val manager: ContainerStateManager) extends Estimator[TemporalCausalModel]
  with AFEstimator[TemporalCausalModel] {

  /**
   * A new random uid is drawn for every instance, and copy creates a new instance. A copy
   * therefore has a different uid, and its makeScorer keys the scorer to the copy's uid rather
   * than the original's.
   */
  val uid: String = Identifiable.randomUID("tcm")

  /**
   * The module id and component id are protected members for the mixed-in trait to read. Every
   * class here uses module "tcm" and differs only in component id, which in this class is also
   * "tcm".
   */
  protected val afModuleId = "tcm"
  protected val afComponentId = "tcm"

  /**
   * extractParamMap merges defaults, explicitly set values and extra, in that order, with later
   * entries winning. So if maxLag was set on this estimator and extra also sets maxLag, the copy
   * holds extra's value. The manager object itself is passed on, not duplicated.
   */
  def copy(extra: ParamMap): TemporalCausal = new TemporalCausal(manager).setAllParams(extractParamMap(extra))
  
  // The scorer reads the containers that this estimator stored under its uid
  protected def makeScorer: TemporalCausalModel = new TemporalCausalModel(manager)
    .setInputContainerKeys(List(uid))

  /**
   * Every Param here has an empty description, so its name string is the only label available for
   * lookup and display. Each setter returns the estimator so that calls can be chained.
   */
  val targetPredictorList = new PredictorsParam(this, "targetPredictorList", "")
  def setTargetPredictorList(value: List[Predictor]): TemporalCausal = set(targetPredictorList, value)

  /**
   * The typed Param classes here and below come from the common params package. Their value types
   * are whatever objects those classes define, and no validation happens at this level.
   */
  val maxNumberOfPredictor = new MaxNumberOfPredictorParam(this, "maxNumberOfPredictor", "")
  def setMaxNumberOfPredictor(value: MaxNumberOfPredictor): TemporalCausal = set(maxNumberOfPredictor, value)

  val maxLag = new MaxLagParam(this, "maxLag", "")
  def setMaxLag(value: MaxLag): TemporalCausal = set(maxLag, value)

  val epsilon = new DoubleParam(this, "epsilon", "")
  def setEpsilon(value: Double): TemporalCausal = set(epsilon, value)

  val epsilon2 = new DoubleParam(this, "epsilon2", "")
  def setEpsilon2(value: Double): TemporalCausal = set(epsilon2, value)

  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): TemporalCausal = set(confidenceLevel, value)

  val exportCovarianceMatrix = new BooleanParam(this, "exportCovarianceMatrix", "")
  def setExportCovarianceMatrix(value: Boolean): TemporalCausal = set(exportCovarianceMatrix, value)

  val exportTop2Top3 = new BooleanParam(this, "exportTop2Top3", "")
  def setExportTop2Top3(value: Boolean): TemporalCausal = set(exportTop2Top3, value)

  /**
   * This param and parallelMode below are stored as plain Int and String with no bounds or
   * allowed-value check in this class.
   */
  val modelsPerJob = new IntParam(this, "modelsPerJob", "")
  def setModelsPerJob(value: Int): TemporalCausal = set(modelsPerJob, value)

  val parallelMode = new Param[String](this, "parallelMode", "")
  def setParallelMode(value: String): TemporalCausal = set(parallelMode, value)
}

/**
 * This model has no factory and no link from the estimator in this file. The caller must construct
 * it with a manager and set its params directly. Its uid prefix is "tcm-ar" and its component id
 * is "ar".
 */
case class TemporalCausalAutoRegressiveModel(override val manager: ContainerStateManager) extends Model[TemporalCausalAutoRegressiveModel]
  with DirectorScorer[TemporalCausalAutoRegressiveModel] {

  val uid: String = Identifiable.randomUID("tcm-ar")

  protected val afModuleId = "tcm"
  protected val afComponentId = "ar"

  def copy(extra: ParamMap): TemporalCausalAutoRegressiveModel = new TemporalCausalAutoRegressiveModel(manager).setAllParams(extractParamMap(extra))

  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  def setIsDataEncoded(value: Boolean): TemporalCausalAutoRegressiveModel = set(isDataEncoded, value)

  /**
   * FieldSettingsArParam and ForecastArParam hold separate value types from the FieldSettingsParam
   * and ForecastParam used by TemporalCausalModel. The two models' settings are therefore not
   * interchangeable.
   */
  val fieldSetting = new FieldSettingsArParam(this, "fieldSetting", "")
  def setFieldSetting(value: FieldSettingsAr): TemporalCausalAutoRegressiveModel = set(fieldSetting, value)

  val forecast = new ForecastArParam(this, "forecast", "")
  def setForecast(value: ForecastAr): TemporalCausalAutoRegressiveModel = set(forecast, value)

  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  def setOutputOriginalValue(value: Boolean): TemporalCausalAutoRegressiveModel = set(outputOriginalValue, value)
}

/**
 * The estimator's makeScorer produces this model with its input container keys set. A model built
 * directly starts with no keys set in this class, and its uid prefix is "tcm-score".
 */
case class TemporalCausalModel(override val manager: ContainerStateManager) extends Model[TemporalCausalModel]
  with DirectorScorer[TemporalCausalModel] {

  val uid: String = Identifiable.randomUID("tcm-score")

  protected val afModuleId = "tcm"
  protected val afComponentId = "score"

  def copy(extra: ParamMap): TemporalCausalModel = new TemporalCausalModel(manager).setAllParams(extractParamMap(extra))

  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  def setIsDataEncoded(value: Boolean): TemporalCausalModel = set(isDataEncoded, value)

  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  def setIsOutputInputData(value: Boolean): TemporalCausalModel = set(isOutputInputData, value)

  val fieldSetting = new FieldSettingsParam(this, "fieldSetting", "")
  def setFieldSetting(value: FieldSettings): TemporalCausalModel = set(fieldSetting, value)

  /**
   * The Param name is "re-estimate", with a hyphen, unlike the field name reEstimate. Any lookup
   * or serialization by name must use the hyphenated form.
   */
  val reEstimate = new BooleanParam(this, "re-estimate", "")
  def setReEstimate(value: Boolean): TemporalCausalModel = set(reEstimate, value)

  val forecast = new ForecastParam(this, "forecast", "")
  def setForecast(value: Forecast): TemporalCausalModel = set(forecast, value)

  val fit = new FitParam(this, "fit", "")
  def setFit(value: Fit): TemporalCausalModel = set(fit, value)

  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): TemporalCausalModel = set(confidenceLevel, value)

  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  def setOutputOriginalValue(value: Boolean): TemporalCausalModel = set(outputOriginalValue, value)
}

/**
 * Unlike the models, this utility is bound at construction to one DataFrame and an implicit
 * SQLContext. The name spelling "Outliner" must be used as it stands.
 */
case class TemporalCausalOutlinerDetection(
    df: DataFrame, 
    override val manager: ContainerStateManager)(implicit val ctx: SQLContext) extends DirectorUtility {

  val uid: String = Identifiable.randomUID("tcm-od")

  protected val afModuleId = "tcm"
  protected val afComponentId = "od"
  /**
   * This override makes the constructor's DataFrame visible to the DirectorUtility trait, so every
   * instance always reports its own df as input.
   */
  override val inputData = Some(df)

  /**
   * The copy reuses the same df and manager. The implicit SQLContext is resolved from this
   * instance's ctx, so the copy shares that context as well.
   */
  def copy(extra: ParamMap): TemporalCausalOutlinerDetection = new TemporalCausalOutlinerDetection(df, manager).setAllParams(extractParamMap(extra))

  /**
   * The std times are single Int values, while the nonStd times below are Int arrays. The same
   * layout recurs in the scenario analysis params.
   */
  val stdStartTime = new IntParam(this, "stdStartTime", "")
  def setStdStartTime(value: Int): TemporalCausalOutlinerDetection = set(stdStartTime, value)

  val stdEndTime = new IntParam(this, "stdEndTime", "")
  def setStdEndTime(value: Int): TemporalCausalOutlinerDetection = set(stdEndTime, value)

  val nonStdStartTime = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TemporalCausalOutlinerDetection = set(nonStdStartTime, value)

  val nonStdEndTime = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TemporalCausalOutlinerDetection = set(nonStdEndTime, value)

  val threshold = new DoubleParam(this, "threshold", "")
  def setThreshold(value: Double): TemporalCausalOutlinerDetection = set(threshold, value)

  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  def setIsDataEncoded(value: Boolean): TemporalCausalOutlinerDetection = set(isDataEncoded, value)

  val targetTimeSeries = new TargetTimeSeriesParam(this, "targetTimeSeries", "")
  def setTargetTimeSeries(value: TargetTimeSeries): TemporalCausalOutlinerDetection = set(targetTimeSeries, value)  
}

/**
 * This utility follows the same construction pattern as outlier detection: a DataFrame, a manager
 * and an implicit SQLContext, with component id "rca".
 */
case class TemporalCausalRootCauseAnalysis(
    df: DataFrame, 
    override val manager: ContainerStateManager)(implicit val ctx: SQLContext) extends DirectorUtility {

  val uid: String = Identifiable.randomUID("tcm-rca")

  protected val afModuleId = "tcm"
  protected val afComponentId = "rca"
  override val inputData = Some(df)

  def copy(extra: ParamMap): TemporalCausalRootCauseAnalysis = new TemporalCausalRootCauseAnalysis(df, manager).setAllParams(extractParamMap(extra)) 

  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  def setIsDataEncoded(value: Boolean): TemporalCausalRootCauseAnalysis = set(isDataEncoded, value)

  val isStopWhenNoOutlierTimePoints = new BooleanParam(this, "isStopWhenNoOutlierTimePoints", "")
  def setIsStopWhenNoOutlierTimePoints(value: Boolean): TemporalCausalRootCauseAnalysis = set(isStopWhenNoOutlierTimePoints, value)

  /**
   * Here targetTimeSeries is a plain String array. The outlier and scenario utilities instead use
   * TargetTimeSeriesParam for a param with the same name.
   */
  val targetTimeSeries = new StringArrayParam(this, "targetTimeSeries", "")
  def setTargetTimeSeries(value: Array[String]): TemporalCausalRootCauseAnalysis = set(targetTimeSeries, value)

  val stdOutlierTimePoints = new IntArrayParam(this, "stdOutlierTimePoints", "")
  def setStdOutlierTimePoints(value: Array[Int]): TemporalCausalRootCauseAnalysis = set(stdOutlierTimePoints, value)

  val nonStdOutlierTimePoints = new NonStdOutlierTimePointsParam(this, "nonStdOutlierTimePoints", "")
  def setNonStdOutlierTimePoints(value: NonStdOutlierTimePoints): TemporalCausalRootCauseAnalysis = set(nonStdOutlierTimePoints, value)

  val autoOutlierDetection = new BooleanParam(this, "autoOutlierDetection", "")
  def setAutoOutlierDetection(value: Boolean): TemporalCausalRootCauseAnalysis = set(autoOutlierDetection, value)

  val oldestGeneration = new IntParam(this, "oldestGeneration", "")
  def setOldestGeneration(value: Int): TemporalCausalRootCauseAnalysis = set(oldestGeneration, value)

  /**
   * The param name "substituedValuesMethod" must match exactly wherever it is looked up by name.
   * It is kept as a free String with no allowed-value check in this class.
   */
  val substituedValuesMethod = new Param[String](this, "substituedValuesMethod", "")
  def setSubstituedValuesMethod(value: String): TemporalCausalRootCauseAnalysis = set(substituedValuesMethod, value)

  val outlierDetection = new OutlierDetectionParam(this, "outlierDetection", "")
  def setOutlierDetection(value: OutlierDetection): TemporalCausalRootCauseAnalysis = set(outlierDetection, value)
}

/**
 * Like the other DataFrame-bound utilities, this one has component id "sa". Its copy is declared
 * with override, which changes nothing about behavior compared with the other copy methods.
 */
case class TemporalCausalScenarioAnalysis(
    df: DataFrame, 
    override val manager: ContainerStateManager)(implicit val ctx: SQLContext) extends DirectorUtility {

  val uid: String = Identifiable.randomUID("tcm-sa")

  protected val afModuleId = "tcm"
  protected val afComponentId = "sa"
  override val inputData = Some(df)

  override def copy(extra: ParamMap): TemporalCausalScenarioAnalysis = new TemporalCausalScenarioAnalysis(df, manager).setAllParams(extractParamMap(extra))

  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  def setIsDataEncoded(value: Boolean): TemporalCausalScenarioAnalysis = set(isDataEncoded, value)

  val rootTimeSeries = new StringArrayParam(this, "rootTimeSeries", "")
  def setRootTimeSeries(value: Array[String]): TemporalCausalScenarioAnalysis = set(rootTimeSeries, value)

  val stdStartTime = new IntParam(this, "stdStartTime", "")
  def setStdStartTime(value: Int): TemporalCausalScenarioAnalysis = set(stdStartTime, value)

  val stdEndTime = new IntParam(this, "stdEndTime", "")
  def setStdEndTime(value: Int): TemporalCausalScenarioAnalysis = set(stdEndTime, value)

  val nonStdStartTime = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdStartTime, value)

  val nonStdEndTime = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdEndTime, value)

  val stdFurthestTime = new IntParam(this, "stdFurthestTime", "")
  def setStdFurthestTime(value: Int): TemporalCausalScenarioAnalysis = set(stdFurthestTime, value)

  val nonStdFurthestTime = new IntArrayParam(this, "nonStdFurthestTime", "")
  def setNonStdFurthestTime(value: Array[Int]): TemporalCausalScenarioAnalysis = set(nonStdFurthestTime, value)

  val getSubstitutedValuesFromData = new BooleanParam(this, "getSubstitutedValuesFromData", "")
  def setGetSubstitutedValuesFromData(value: Boolean): TemporalCausalScenarioAnalysis = set(getSubstitutedValuesFromData, value)

  /**
   * substitutedValuesSeries, substitutedValuesStartIndexInSeries and substitutedValues are
   * independent params. This class does not check that they are consistent with one another or
   * with getSubstitutedValuesFromData.
   */
  val substitutedValuesSeries = new StringArrayParam(this, "substitutedValuesSeries", "")
  def setSubstitutedValuesSeries(value: Array[String]): TemporalCausalScenarioAnalysis = set(substitutedValuesSeries, value)

  val substitutedValuesStartIndexInSeries = new IntParam(this, "substitutedValuesStartIndexInSeries", "")
  def setSubstitutedValuesStartIndexInSeries(value: Int): TemporalCausalScenarioAnalysis = set(substitutedValuesStartIndexInSeries, value)

  val substitutedValues = new DoubleArrayParam(this, "substitutedValues", "")
  def setSubstitutedValues(value: Array[Double]): TemporalCausalScenarioAnalysis = set(substitutedValues, value)

  val targetTimeSeries = new TargetTimeSeriesParam(this, "targetTimeSeries", "")
  def setTargetTimeSeries(value: TargetTimeSeries): TemporalCausalScenarioAnalysis = set(targetTimeSeries, value)

  val youngestGeneration = new IntParam(this, "youngestGeneration", "")
  def setYoungestGeneration(value: Int): TemporalCausalScenarioAnalysis = set(youngestGeneration, value)

  val maxTargetsNum = new IntParam(this, "maxTargetsNum", "")
  def setMaxTargetsNum(value: Int): TemporalCausalScenarioAnalysis = set(maxTargetsNum, value)

  val scenarioID = new Param[String](this, "scenarioID", "")
  def setScenarioID(value: String): TemporalCausalScenarioAnalysis = set(scenarioID, value)

  val isConfidenceIntervals = new BooleanParam(this, "isConfidenceIntervals", "")
  def setIsConfidenceIntervals(value: Boolean): TemporalCausalScenarioAnalysis = set(isConfidenceIntervals, value)

  val isRawValues = new BooleanParam(this, "isRawValues", "")
  def setIsRawValues(value: Boolean): TemporalCausalScenarioAnalysis = set(isRawValues, value)

  val isReadOnlyOriginalData = new BooleanParam(this, "isReadOnlyOriginalData", "")
  def setIsReadOnlyOriginalData(value: Boolean): TemporalCausalScenarioAnalysis = set(isReadOnlyOriginalData, value)

  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): TemporalCausalScenarioAnalysis = set(confidenceLevel, value)
}

/**
 * The summary utility has no DataFrame parameter and does not override inputData, so it relies on
 * whatever the DirectorUtility trait provides. It still requires an implicit SQLContext at
 * construction.
 */
case class TemporalCausalSummary(override val manager: ContainerStateManager)(implicit val ctx: SQLContext) extends DirectorUtility {

  val uid: String = Identifiable.randomUID("tcm-summary")

  protected val afModuleId = "tcm"
  protected val afComponentId = "summary"

  def copy(extra: ParamMap): TemporalCausalSummary = new TemporalCausalSummary(manager).setAllParams(extractParamMap(extra))

  /**
   * fitStat and topType are free Strings with no allowed-value check in this class.
   */
  val fitStat = new Param[String](this, "fitStat", "")
  def setFitStat(value: String): TemporalCausalSummary = set(fitStat, value)

  val topType = new Param[String](this, "topType", "")
  def setTopType(value: String): TemporalCausalSummary = set(topType, value)

  val value = new DoubleParam(this, "value", "")
  /**
   * The setter's argument is named v because the name value already belongs to the Param field.
   * Naming the argument value would shadow the field and make set(value, value) ill-typed.
   */
  def setValue(v: Double): TemporalCausalSummary = set(value, v)

}
