/*
 * Declares Spark ML estimators that set up time-series forecasting runs, and the model type that
 * scores with their output. An abstract base fixes the module id "tsc", gives each instance a
 * random uid and builds the scorer. Four concrete case classes each pick a component id ("arima",
 * "expert", "es", "reestimate") and declare their own typed params with chainable setters.
 * makeScorer hands the scorer, TimeSeriesForecastingModel, the estimator's own
 * ContainerStateManager and the estimator's uid as its only input container key, which is what
 * links a scorer to the estimator that made it. None of these classes sets param defaults.
 */
package com.ibm.spss.ml.timeseries.traditional

import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._

// uid is defined early so that it is already set when the mixed-in traits create their params
abstract class TimeSeriesForecasting(override val manager: ContainerStateManager)
  extends {
    /**
     * randomUID joins the prefix, an underscore and a random 12-character hex suffix, e.g.
     * "tsc_0a1b2c3d4e5f". Every new instance, including every copy, therefore gets a different
     * uid.
     */
    val uid: String = Identifiable.randomUID("tsc")
  } with Estimator[TimeSeriesForecastingModel] with OutputDataCapabilitiesEstimator[TimeSeriesForecastingModel] {

  /**
   * Every estimator variant shares this module id and differs only in afComponentId. The scorer
   * reuses the same module id with the component "score".
   */
  override protected def afModuleId: String = "tsc"

  /**
   * The manager is passed through unchanged, so estimator and scorer work on the same container
   * state. The key list holds exactly this estimator's uid. Because uid is random per instance, a
   * copied estimator yields a scorer keyed on the copy's uid, not the original's.
   */
  override def makeScorer: TimeSeriesForecastingModel =
    new TimeSeriesForecastingModel(manager = manager).setInputContainerKeys(List(uid))

}

/**
 * ARIMA variant: it only adds params and setters, and takes scorer creation from the base class
 * and the rest from its mixed-in traits. As a case class, its equals and hashCode depend only on
 * manager, so two instances built on the same manager compare equal even when their uids and param
 * values differ.
 */
case class TimeSeriesForecastingArima(override val manager: ContainerStateManager)
  extends TimeSeriesForecasting(manager) {

  /**
   * Builds a fresh instance on the same manager and copies in extractParamMap(extra). That map
   * merges defaults, then explicitly set values, then extra, so extra wins on conflicts. The copy
   * draws its own new uid.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingArima = {
    new TimeSeriesForecastingArima(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * Paired with module "tsc" to mark this instance as the ARIMA variant.
   */
  override protected def afComponentId = "arima"

  /**
   * Each param's name string equals its field name. Spark's getParam and a param's JSON form go by
   * that name, so a rename must change both together. PredictorsParam and the other non-Spark
   * param types hold project-specific values such as List[Predictor].
   */
  val targetPredictorList = new PredictorsParam(this, "targetPredictorList", "")
  val maxNumLags = new IntParam(this, "maxNumLags", "")
  val isIncludeConst = new BooleanParam(this, "isIncludeConst", "")
  /**
   * No validator is passed, so Spark's default accepts any string and set performs no value check
   * on this or the other string params.
   */
  val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
  val outlierTypeList = new StringArrayParam(this, "outlierTypeList", "")
  val targetOutlierTimePoints = new TargetOutlierTimePointsParam(this, "targetOutlierTimePoints", "")
  val targetOrderList = new TargetOrderListParam(this, "targetOrderList", "")
  val TFOrderList = new TFOrderListParam(this, "TFOrderList", "")
  val parallelMode = new Param[String](this, "parallelMode", "")
  val minModelsPerJobs = new IntParam(this, "minModelsPerJobs", "")
  val parallelModeThreshold = new IntParam(this, "parallelModeThreshold", "")
  val forecast = new ForecastEsParam(this, "forecast", "")
  val fit = new FitParam(this, "fit", "")
  /**
   * Like the int and boolean params, this is built without a validator, so set stores any double,
   * including values outside the usual 0 to 1 or 0 to 100 range.
   */
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  val outputMiningModelsResult = new BooleanParam(this, "outputMiningModelsResult", "")
  val isExportModels4NoSplit = new BooleanParam(this, "isExportModels4NoSplit", "")
  val isExportModels4Split = new BooleanParam(this, "isExportModels4Split", "")
  val isBuildScoringModelOnly = new BooleanParam(this, "isBuildScoringModelOnly", "")
  val isOutputPredictorLaggedData = new BooleanParam(this, "isOutputPredictorLaggedData", "")
  /**
   * The seasons are stored as a plain Int array; nothing in this class checks their count, order
   * or sign.
   */
  val seasons = new IntArrayParam(this, "seasons", "")
  val isComputePI = new BooleanParam(this, "isComputePI", "")

  /**
   * Every setter goes through Spark's set, which records the value for that param and returns
   * this, so calls chain, e.g. new
   * TimeSeriesForecastingArima(m).setMaxNumLags(3).setIsIncludeConst(true). Setting the same param
   * twice keeps the last value.
   */
  def setTargetPredictorList(value: List[Predictor]): TimeSeriesForecastingArima = set(targetPredictorList, value)

  def setMaxNumLags(value: Int): TimeSeriesForecastingArima = set(maxNumLags, value)

  def setIsIncludeConst(value: Boolean): TimeSeriesForecastingArima = set(isIncludeConst, value)

  def setOutlierDetectMethod(value: String): TimeSeriesForecastingArima = set(outlierDetectMethod, value)

  def setOutlierTypeList(value: Array[String]): TimeSeriesForecastingArima = set(outlierTypeList, value)

  /**
   * Takes a list of TargetOutlierTimePoint values; an empty list is stored as is, with no check
   * here.
   */
  def setTargetOutlierTimePoints(value: List[TargetOutlierTimePoint]): TimeSeriesForecastingArima =
    set(targetOutlierTimePoints, value)

  def setTargetOrderList(value: List[TargetOrderList]): TimeSeriesForecastingArima = set(targetOrderList, value)

  def setTFOrderList(value: List[TFOrderList]): TimeSeriesForecastingArima = set(TFOrderList, value)

  def setParallelMode(value: String): TimeSeriesForecastingArima = set(parallelMode, value)

  def setMinModelsPerJobs(value: Int): TimeSeriesForecastingArima = set(minModelsPerJobs, value)

  def setParallelModeThreshold(value: Int): TimeSeriesForecastingArima = set(parallelModeThreshold, value)

  /**
   * Takes the same ForecastEs value type that the other variants and the scorer also accept.
   */
  def setForecast(value: ForecastEs): TimeSeriesForecastingArima = set(forecast, value)

  def setFit(value: Fit): TimeSeriesForecastingArima = set(fit, value)

  def setConfidenceLevel(value: Double): TimeSeriesForecastingArima = set(confidenceLevel, value)

  def setOutputOriginalValue(value: Boolean): TimeSeriesForecastingArima = set(outputOriginalValue, value)

  def setIsOutputInputData(value: Boolean): TimeSeriesForecastingArima = set(isOutputInputData, value)

  def setOutputMiningModelsResult(value: Boolean): TimeSeriesForecastingArima = set(outputMiningModelsResult, value)

  def setIsExportModels4NoSplit(value: Boolean): TimeSeriesForecastingArima = set(isExportModels4NoSplit, value)

  def setIsExportModels4Split(value: Boolean): TimeSeriesForecastingArima = set(isExportModels4Split, value)

  def setIsBuildScoringModelOnly(value: Boolean): TimeSeriesForecastingArima = set(isBuildScoringModelOnly, value)

  def setIsOutputPredictorLaggedData(value: Boolean): TimeSeriesForecastingArima = set(isOutputPredictorLaggedData, value)

  def setSeasons(value: Array[Int]): TimeSeriesForecastingArima = set(seasons, value)

  def setIsComputePI(value: Boolean): TimeSeriesForecastingArima = set(isComputePI, value)

}

/**
 * Expert variant with the same structure as the ARIMA class but a larger param set: model-type
 * lists, selection and test-set settings, search and bound lists, and exponential-smoothing
 * outlier settings. Its predictor list holds TSCExpertPredictor rather than Predictor. Equality
 * again depends only on manager.
 */
case class TimeSeriesForecastingExpert(override val manager: ContainerStateManager)
  extends TimeSeriesForecasting(manager) {

  /**
   * Same copy scheme as the other variants: same manager, merged params with extra taking
   * precedence, and a new uid.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingExpert = {
    new TimeSeriesForecastingExpert(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * Paired with module "tsc" to mark this instance as the expert variant.
   */
  override protected def afComponentId = "expert"

  /**
   * Uses the same name "targetPredictorList" as the other variants but a different param type.
   * Names need to be unique only within one Params instance, so reusing them across classes does
   * not clash.
   */
  val targetPredictorList = new TSCExpertPredictorsParam(this, "targetPredictorList", "")
  val maxNumLags = new IntParam(this, "maxNumLags", "")
  val expertModelTypeList = new StringArrayParam(this, "expertModelTypeList", "")
  val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
  val outlierTypeList = new StringArrayParam(this, "outlierTypeList", "")
  val isConsiderSeason = new BooleanParam(this, "isConsiderSeason", "")
  val maxOutputModels = new IntParam(this, "maxOutputModels", "")
  val modelSelectCriterion = new Param[String](this, "modelSelectCriterion", "")
  val forecastMethod = new Param[String](this, "forecastMethod", "")
  val numOfMaxTestSet = new IntParam(this, "numOfMaxTestSet", "")
  val numOfTestSet = new IntParam(this, "numOfTestSet", "")
  val searchType = new Param[String](this, "searchType", "")
  val sumT1 = new IntParam(this, "sumT1", "")
  val sumT2 = new IntParam(this, "sumT2", "")
  /**
   * These four bound lists are typed as string arrays, so any elements passed in are stored as
   * text, unparsed.
   */
  val maxIndividualList = new StringArrayParam(this, "maxIndividualList", "")
  val minIndividualList = new StringArrayParam(this, "minIndividualList", "")
  val maxDiffList = new StringArrayParam(this, "maxDiffList", "")
  val minDiffList = new StringArrayParam(this, "minDiffList", "")
  val parallelMode = new Param[String](this, "parallelMode", "")
  val minModelsPerJobs = new IntParam(this, "minModelsPerJobs", "")
  val parallelModeThreshold = new IntParam(this, "parallelModeThreshold", "")
  val forecast = new ForecastEsParam(this, "forecast", "")
  val fit = new FitParam(this, "fit", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  val outputMiningModelsResult = new BooleanParam(this, "outputMiningModelsResult", "")
  val isExportModels4NoSplit = new BooleanParam(this, "isExportModels4NoSplit", "")
  val isExportModels4Split = new BooleanParam(this, "isExportModels4Split", "")
  val isBuildScoringModelOnly = new BooleanParam(this, "isBuildScoringModelOnly", "")
  val seasons = new IntArrayParam(this, "seasons", "")
  val weightType = new Param[String](this, "weightType", "")
  val significantLevel = new DoubleParam(this, "significantLevel", "")
  val esOutlierThreshold = new DoubleParam(this, "esOutlierThreshold", "")
  val esOutlierTopNumber = new IntParam(this, "esOutlierTopNumber", "")
  val isComputePI = new BooleanParam(this, "isComputePI", "")
  val isOutputPredictorLaggedData = new BooleanParam(this, "isOutputPredictorLaggedData", "")

  /**
   * Takes TSCExpertPredictor elements. A List[Predictor] built for the ARIMA variant does not
   * type-check here.
   */
  def setTargetPredictorList(value: List[TSCExpertPredictor]): TimeSeriesForecastingExpert = set(targetPredictorList, value)

  def setMaxNumLags(value: Int): TimeSeriesForecastingExpert = set(maxNumLags, value)

  /**
   * The array is stored as given; an empty array is accepted without complaint.
   */
  def setExpertModelTypeList(value: Array[String]): TimeSeriesForecastingExpert = set(expertModelTypeList, value)

  def setOutlierDetectMethod(value: String): TimeSeriesForecastingExpert = set(outlierDetectMethod, value)

  def setOutlierTypeList(value: Array[String]): TimeSeriesForecastingExpert = set(outlierTypeList, value)

  def setIsConsiderSeason(value: Boolean): TimeSeriesForecastingExpert = set(isConsiderSeason, value)

  def setMaxOutputModels(value: Int): TimeSeriesForecastingExpert = set(maxOutputModels, value)

  def setModelSelectCriterion(value: String): TimeSeriesForecastingExpert = set(modelSelectCriterion, value)

  def setForecastMethod(value: String): TimeSeriesForecastingExpert = set(forecastMethod, value)

  def setNumOfMaxTestSet(value: Int): TimeSeriesForecastingExpert = set(numOfMaxTestSet, value)

  def setNumOfTestSet(value: Int): TimeSeriesForecastingExpert = set(numOfTestSet, value)

  def setSearchType(value: String): TimeSeriesForecastingExpert = set(searchType, value)

  def setSumT1(value: Int): TimeSeriesForecastingExpert = set(sumT1, value)

  def setSumT2(value: Int): TimeSeriesForecastingExpert = set(sumT2, value)

  def setMaxIndividualList(value: Array[String]): TimeSeriesForecastingExpert = set(maxIndividualList, value)

  def setMinIndividualList(value: Array[String]): TimeSeriesForecastingExpert = set(minIndividualList, value)

  def setMaxDiffList(value: Array[String]): TimeSeriesForecastingExpert = set(maxDiffList, value)

  def setMinDiffList(value: Array[String]): TimeSeriesForecastingExpert = set(minDiffList, value)

  def setParallelMode(value: String): TimeSeriesForecastingExpert = set(parallelMode, value)

  def setMinModelsPerJobs(value: Int): TimeSeriesForecastingExpert = set(minModelsPerJobs, value)

  def setParallelModeThreshold(value: Int): TimeSeriesForecastingExpert = set(parallelModeThreshold, value)

  def setForecast(value: ForecastEs): TimeSeriesForecastingExpert = set(forecast, value)

  def setFit(value: Fit): TimeSeriesForecastingExpert = set(fit, value)

  def setConfidenceLevel(value: Double): TimeSeriesForecastingExpert = set(confidenceLevel, value)

  def setOutputOriginalValue(value: Boolean): TimeSeriesForecastingExpert = set(outputOriginalValue, value)

  def setIsOutputInputData(value: Boolean): TimeSeriesForecastingExpert = set(isOutputInputData, value)

  def setOutputMiningModelsResult(value: Boolean): TimeSeriesForecastingExpert = set(outputMiningModelsResult, value)

  def setIsExportModels4NoSplit(value: Boolean): TimeSeriesForecastingExpert = set(isExportModels4NoSplit, value)

  def setIsExportModels4Split(value: Boolean): TimeSeriesForecastingExpert = set(isExportModels4Split, value)

  def setIsBuildScoringModelOnly(value: Boolean): TimeSeriesForecastingExpert = set(isBuildScoringModelOnly, value)

  def setSeasons(value: Array[Int]): TimeSeriesForecastingExpert = set(seasons, value)

  def setWeightType(value: String): TimeSeriesForecastingExpert = set(weightType, value)

  def setSignificantLevel(value: Double): TimeSeriesForecastingExpert = set(significantLevel, value)

  def setEsOutlierThreshold(value: Double): TimeSeriesForecastingExpert = set(esOutlierThreshold, value)

  def setEsOutlierTopNumber(value: Int): TimeSeriesForecastingExpert = set(esOutlierTopNumber, value)

  def setIsComputePI(value: Boolean): TimeSeriesForecastingExpert = set(isComputePI, value)

  /**
   * As in the other variants, each setter returns the expert instance so the configuration can be
   * built in one chained expression.
   */
  def setIsOutputPredictorLaggedData(value: Boolean): TimeSeriesForecastingExpert = set(isOutputPredictorLaggedData, value)

}

/**
 * Exponential-smoothing variant. It adds isBuild4Reest, transformationType and a structured
 * esModelType to the shared output, outlier and parallel params. It has no outlierTypeList or
 * ARIMA order lists.
 */
case class TimeSeriesForecastingExponentialSmoothing(override val manager: ContainerStateManager)
  extends TimeSeriesForecasting(manager) {

  override def copy(extra: ParamMap): TimeSeriesForecastingExponentialSmoothing = {
    new TimeSeriesForecastingExponentialSmoothing(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * Declared without protected, unlike the other three variants, so callers outside the class
   * hierarchy can read this component id.
   */
  override def afComponentId = "es"

  val isBuild4Reest = new BooleanParam(this, "isBuild4Reest", "")
  /**
   * Holds TSCESPredictor elements. This is a third predictor type, distinct from both the ARIMA
   * and the expert lists.
   */
  val targetPredictorList = new TSCESPredictorsParam(this, "targetPredictorList", "")
  val transformationType = new Param[String](this, "transformationType", "")
  val maxNumLags = new IntParam(this, "maxNumLags", "")
  /**
   * The model type is a single ESModelType value held by a custom param class, not a string
   * choice.
   */
  val esModelType = new ESModelTypeParam(this, "esModelType", "")
  val forecast = new ForecastEsParam(this, "forecast", "")
  val fit = new FitParam(this, "fit", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  val outputMiningModelsResult = new BooleanParam(this, "outputMiningModelsResult", "")
  val isExportModels4NoSplit = new BooleanParam(this, "isExportModels4NoSplit", "")
  val isExportModels4Split = new BooleanParam(this, "isExportModels4Split", "")
  val isBuildScoringModelOnly = new BooleanParam(this, "isBuildScoringModelOnly", "")
  val seasons = new IntArrayParam(this, "seasons", "")
  val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
  val esOutlierThreshold = new DoubleParam(this, "esOutlierThreshold", "")
  val esOutlierTopNumber = new IntParam(this, "esOutlierTopNumber", "")
  val parallelMode = new Param[String](this, "parallelMode", "")
  val minModelsPerJobs = new IntParam(this, "minModelsPerJobs", "")
  val parallelModeThreshold = new IntParam(this, "parallelModeThreshold", "")

  def setIsBuild4Reest(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(isBuild4Reest, value)

  def setTargetPredictorList(value: List[TSCESPredictor]): TimeSeriesForecastingExponentialSmoothing = set(targetPredictorList, value)

  def setTransformationType(value: String): TimeSeriesForecastingExponentialSmoothing = set(transformationType, value)

  def setMaxNumLags(value: Int): TimeSeriesForecastingExponentialSmoothing = set(maxNumLags, value)

  /**
   * Replaces any earlier ESModelType for this instance.
   */
  def setEsModelType(value: ESModelType): TimeSeriesForecastingExponentialSmoothing = set(esModelType, value)

  def setForecast(value: ForecastEs): TimeSeriesForecastingExponentialSmoothing = set(forecast, value)

  def setFit(value: Fit): TimeSeriesForecastingExponentialSmoothing = set(fit, value)

  def setConfidenceLevel(value: Double): TimeSeriesForecastingExponentialSmoothing = set(confidenceLevel, value)

  def setOutputOriginalValue(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(outputOriginalValue, value)

  def setIsOutputInputData(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(isOutputInputData, value)

  def setOutputMiningModelsResult(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(outputMiningModelsResult, value)

  def setIsExportModels4NoSplit(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(isExportModels4NoSplit, value)

  def setIsExportModels4Split(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(isExportModels4Split, value)

  def setIsBuildScoringModelOnly(value: Boolean): TimeSeriesForecastingExponentialSmoothing = set(isBuildScoringModelOnly, value)

  def setSeasons(value: Array[Int]): TimeSeriesForecastingExponentialSmoothing = set(seasons, value)

  def setOutlierDetectMethod(value: String): TimeSeriesForecastingExponentialSmoothing = set(outlierDetectMethod, value)

  def setEsOutlierThreshold(value: Double): TimeSeriesForecastingExponentialSmoothing = set(esOutlierThreshold, value)

  def setEsOutlierTopNumber(value: Int): TimeSeriesForecastingExponentialSmoothing = set(esOutlierTopNumber, value)

  def setParallelMode(value: String): TimeSeriesForecastingExponentialSmoothing = set(parallelMode, value)

  def setMinModelsPerJobs(value: Int): TimeSeriesForecastingExponentialSmoothing = set(minModelsPerJobs, value)

  def setParallelModeThreshold(value: Int): TimeSeriesForecastingExponentialSmoothing = set(parallelModeThreshold, value)

}

/**
 * Re-estimation variant. Unlike the other three variants, it declares no target or predictor list.
 * It configures only the reestimate_param flag, lag, parallel, outlier and output settings.
 */
case class TimeSeriesForecastingModelReEstimate(override val manager: ContainerStateManager)
  extends TimeSeriesForecasting(manager) {

  /**
   * Same copy scheme: same manager, merged params, new uid.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingModelReEstimate = {
    new TimeSeriesForecastingModelReEstimate(manager).setAllParams(extractParamMap(extra))
  }

  override protected def afComponentId = "reestimate"

  /**
   * The field and the name string keep the underscore spelling, and the setter below follows it as
   * setReestimate_param. Renaming one without the others breaks lookup by name.
   */
  val reestimate_param = new BooleanParam(this, "reestimate_param", "")
  val maxNumLags = new IntParam(this, "maxNumLags", "")
  val parallelMode = new Param[String](this, "parallelMode", "")
  val minModelsPerJobs = new IntParam(this, "minModelsPerJobs", "")
  val parallelModeThreshold = new IntParam(this, "parallelModeThreshold", "")
  val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
  val esOutlierThreshold = new DoubleParam(this, "esOutlierThreshold", "")
  val esOutlierTopNumber = new IntParam(this, "esOutlierTopNumber", "")
  val forecast = new ForecastEsParam(this, "forecast", "")
  val fit = new FitParam(this, "fit", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  val outputMiningModelsResult = new BooleanParam(this, "outputMiningModelsResult", "")
  val isExportModels4NoSplit = new BooleanParam(this, "isExportModels4NoSplit", "")
  val isExportModels4Split = new BooleanParam(this, "isExportModels4Split", "")
  val isBuildScoringModelOnly = new BooleanParam(this, "isBuildScoringModelOnly", "")

  def setReestimate_param(value: Boolean): TimeSeriesForecastingModelReEstimate = set(reestimate_param, value)

  def setMaxNumLags(value: Int): TimeSeriesForecastingModelReEstimate = set(maxNumLags, value)

  def setParallelMode(value: String): TimeSeriesForecastingModelReEstimate = set(parallelMode, value)

  def setMinModelsPerJobs(value: Int): TimeSeriesForecastingModelReEstimate = set(minModelsPerJobs, value)

  def setParallelModeThreshold(value: Int): TimeSeriesForecastingModelReEstimate = set(parallelModeThreshold, value)

  def setOutlierDetectMethod(value: String): TimeSeriesForecastingModelReEstimate = set(outlierDetectMethod, value)

  def setEsOutlierThreshold(value: Double): TimeSeriesForecastingModelReEstimate = set(esOutlierThreshold, value)

  def setEsOutlierTopNumber(value: Int): TimeSeriesForecastingModelReEstimate = set(esOutlierTopNumber, value)

  def setForecast(value: ForecastEs): TimeSeriesForecastingModelReEstimate = set(forecast, value)

  def setFit(value: Fit): TimeSeriesForecastingModelReEstimate = set(fit, value)

  def setConfidenceLevel(value: Double): TimeSeriesForecastingModelReEstimate = set(confidenceLevel, value)

  def setOutputOriginalValue(value: Boolean): TimeSeriesForecastingModelReEstimate = set(outputOriginalValue, value)

  def setIsOutputInputData(value: Boolean): TimeSeriesForecastingModelReEstimate = set(isOutputInputData, value)

  def setOutputMiningModelsResult(value: Boolean): TimeSeriesForecastingModelReEstimate = set(outputMiningModelsResult, value)

  def setIsExportModels4NoSplit(value: Boolean): TimeSeriesForecastingModelReEstimate = set(isExportModels4NoSplit, value)

  def setIsExportModels4Split(value: Boolean): TimeSeriesForecastingModelReEstimate = set(isExportModels4Split, value)

  /**
   * Like every setter here, it returns this instance, so it can end a chain of calls.
   */
  def setIsBuildScoringModelOnly(value: Boolean): TimeSeriesForecastingModelReEstimate = set(isBuildScoringModelOnly, value)

}

// uid is defined early so that it is already set when the mixed-in traits create their params
case class TimeSeriesForecastingModel(override val manager: ContainerStateManager)
  extends {
    /**
     * The prefix "tsc-score" gives uids such as "tsc-score_0a1b2c3d4e5f", which differ in form
     * from estimator uids. Each copy again draws a new suffix.
     */
    val uid: String = Identifiable.randomUID("tsc-score")
  } with Model[TimeSeriesForecastingModel] with DirectorScorer[TimeSeriesForecastingModel] {

  /**
   * Uses the same module id as the estimators, so estimator and scorer are addressed under one
   * module.
   */
  override protected def afModuleId: String = "tsc"

  /**
   * The fixed component "score" marks scoring runs regardless of which estimator variant produced
   * this model.
   */
  override protected def afComponentId: String = "score"

  /**
   * Rebuilds on the same manager with extractParamMap(extra), where extra overrides set values and
   * defaults. The new instance gets a fresh uid.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingModel = {
    new TimeSeriesForecastingModel(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * Holds one ScorePredictor, unlike the estimators' list-valued target and predictor params.
   */
  val targetSetting = new Param[ScorePredictor](this, "targetSetting", "")
  /**
   * These output params share names with the estimators' params but are owned by this model.
   * makeScorer copies none of them over, so values set on an estimator must be set here again if
   * the scorer needs them.
   */
  val forecast = new ForecastEsParam(this, "forecast", "")
  val fit = new FitParam(this, "fit", "")
  val isOutputInputData = new BooleanParam(this, "isOutputInputData", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val outputOriginalValue = new BooleanParam(this, "outputOriginalValue", "")
  val outputMiningModelsResult = new BooleanParam(this, "outputMiningModelsResult", "")
  /**
   * These flags exist only on the scorer; no estimator variant declares them.
   */
  val isDataEncoded = new BooleanParam(this, "isDataEncoded", "")
  val isDataParallelMode = new BooleanParam(this, "isDataParallelMode", "")
  val parallelMode = new Param[String](this, "parallelMode", "")
  val isOutputPredictorForecastedValues = new BooleanParam(this, "isOutputPredictorForecastedValues", "")

  /**
   * Replaces any earlier target setting with the single value given.
   */
  def setTargetSetting(value: ScorePredictor): TimeSeriesForecastingModel = set(targetSetting, value)

  def setForecast(value: ForecastEs): TimeSeriesForecastingModel = set(forecast, value)

  def setFit(value: Fit): TimeSeriesForecastingModel = set(fit, value)

  def setIsOutputInputData(value: Boolean): TimeSeriesForecastingModel = set(isOutputInputData, value)

  def setConfidenceLevel(value: Double): TimeSeriesForecastingModel = set(confidenceLevel, value)

  def setOutputOriginalValue(value: Boolean): TimeSeriesForecastingModel = set(outputOriginalValue, value)

  def setOutputMiningModelsResult(value: Boolean): TimeSeriesForecastingModel = set(outputMiningModelsResult, value)

  def setIsDataEncoded(value: Boolean): TimeSeriesForecastingModel = set(isDataEncoded, value)

  /**
   * Stores the flag for this model only. The parallelMode string below is a separate param, and
   * nothing here keeps the two consistent.
   */
  def setIsDataParallelMode(value: Boolean): TimeSeriesForecastingModel = set(isDataParallelMode, value)

  def setParallelMode(value: String): TimeSeriesForecastingModel = set(parallelMode, value)

  /**
   * Returns this model for chaining, like the other scorer setters.
   */
  def setIsOutputPredictorForecastedValues(value: Boolean): TimeSeriesForecastingModel = set(isOutputPredictorForecastedValues, value)

}
