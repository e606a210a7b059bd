/*
 * Declares Spark ML parameter holders for time series forecasting: an abstract estimator base,
 * four concrete estimators (exponential smoothing, ARIMA, expert selection, re-estimation) and the
 * TimeSeriesForecastingModel they hand off to for scoring. Settings shared across methods live in
 * small Params traits that each class mixes in, while settings unique to one method are declared
 * on that class. Each class supplies an afComponentId alongside the shared module id "tsc", and a
 * paramNameMap that renames Spark-side param names; params absent from a map keep their own names.
 * When a scorer is built, makeScorer gives the model the estimator's input container keys with the
 * estimator's uid appended, so the model reads the container this estimator produced.
 */
package com.ibm.spss.ml.forecasting.traditional

import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.DirectorScorer
import com.ibm.spss.ml.common.ImpleSPSSEstimator
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.OutputDataCapabilitiesEstimator
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import org.apache.spark.ml.util._
import org.apache.spark.ml.param._

/**
 * Companion that gives the abstract base the SPSSDefaultReadable mixin; each concrete class below
 * has its own companion doing the same for its own type.
 */
object TimeSeriesForecasting extends SPSSDefaultReadable[TimeSeriesForecasting] with Serializable

/**
 * Base for the four estimators, fixing the module id and the scorer type; the concrete classes
 * define copy, afComponentId and paramNameMap. Subclasses pass only manager up and declare their
 * own uid in their case-class header.
 */
abstract class TimeSeriesForecasting(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc")) extends 
ImpleSPSSEstimator[TimeSeriesForecastingModel] with OutputDataCapabilitiesEstimator[TimeSeriesForecastingModel]{
  /**
   * TimeSeriesForecastingModel returns the same "tsc"; the classes in this file differ only in
   * afComponentId ("es", "arima", "expert", "reestimate", "score").
   */
  protected def afModuleId: String = "tsc"
  // The scorer reads the estimator's input containers plus the one this estimator produces
  override def makeScorer(runingMode: Int, modelParamMap: ParamMap): TimeSeriesForecastingModel = 
    // runingMode and modelParamMap are not used. Example: with inputContainerKeys set to
    // Array("in1") and uid "tsc_ab12", the model gets List("in1", "tsc_ab12"); if
    // inputContainerKeys was never set, getOrElse falls back to an empty array and the list is
    // just List(uid). The model is built on this same manager instance.
    new TimeSeriesForecastingModel(manager).setInputContainerKeys(get(inputContainerKeys).getOrElse(Array[String]()).toList :+ uid)
}

/**
 * Every paramNameMap in this file sends this as "confidenceLevel". It has no default and no
 * validator, so any Double is accepted here.
 */
trait HasCILevel extends Params {
    val CILevel = new DoubleParam(this, "CILevel", "")
    def setCILevel(value: Double): this.type = set(CILevel, value)
}

/**
 * Mixed into all four estimators and into TimeSeriesForecastingModel, so the same output setters
 * exist before and after fitting. Setters return this.type, so chained calls keep the concrete
 * class type.
 */
trait HasScoreParams extends HasCILevel {
    /**
     * No map renames forecast, so it keeps the name "forecast".
     */
    val forecast = new ForecastEsParam(this, "forecast", "")
    def setForecast(value: ForecastEs): this.type = set(forecast, value)
    
    /**
     * The trait sets no default; every concrete class sets Fit(true, false, false), and every map
     * sends the value as "fit".
     */
    val fitSettings = new FitParam(this, "fitSettings", "")
    def setFitSettings(value: Fit): this.type = set(fitSettings, value)
    
    /**
     * outTargetVals, outInputData and outBaseModelScores become outputOriginalValue,
     * isOutputInputData and outputMiningModelsResult in every map, the model's included.
     */
    val outTargetVals = new BooleanParam(this, "outTargetVals", "")
    def setOutTargetVals(value: Boolean): this.type = set(outTargetVals, value)
    
    val outInputData = new BooleanParam(this, "outInputData", "")
    def setOutInputData(value: Boolean): this.type = set(outInputData, value)
    
    val outBaseModelScores = new BooleanParam(this, "outBaseModelScores", "")
    def setOutBaseModelScores(value: Boolean): this.type = set(outBaseModelScores, value)
}

/**
 * Export switches for the four estimators only; the model does not mix this in. The three flags
 * become isExportModels4NoSplit, isExportModels4Split and isBuildScoringModelOnly in each
 * estimator's map.
 */
trait HasExportParams extends Params {
    val outModelsWithoutSplit = new BooleanParam(this, "outModelsWithoutSplit", "")
    def setOutModelsWithoutSplit(value: Boolean): this.type = set(outModelsWithoutSplit, value)

    val outModelsWithSplit = new BooleanParam(this, "outModelsWithSplit", "")
    def setOutModelsWithSplit(value: Boolean): this.type = set(outModelsWithSplit, value)

    val buildScoringModelOnly = new BooleanParam(this, "buildScoringModelOnly", "")
    def setBuildScoringModelOnly(value: Boolean): this.type = set(buildScoringModelOnly, value)
}

/**
 * Sent as "seasons"; mixed into the exponential smoothing, ARIMA and expert estimators but not
 * into re-estimation.
 */
trait HasSeasonLength extends Params {
    val seasonLength = new IntArrayParam(this, "seasonLength", "")
    def setSeasonLength(value: Array[Int]): this.type = set(seasonLength, value)
}

/**
 * Takes any string; nothing in this file restricts its values or gives it a default.
 */
trait HasParallelMode extends Params{
    val parallelMode = new Param[String](this, "parallelMode", "") 
    def setParallelMode(value: String): this.type = set(parallelMode, value)
}

/**
 * Outlier settings for the exponential smoothing, expert and re-estimation estimators. Their maps
 * rename the threshold and top-number params to esOutlierThreshold and esOutlierTopNumber, while
 * outlierDetectMethod keeps its own name. ARIMA does not mix this in and declares its own
 * outlierDetectMethod.
 */
trait HasESOutlier extends Params{
    val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
    def setOutlierDetectMethod(value: String): this.type = set(outlierDetectMethod, value) 
    
    val ESOutlierThres = new DoubleParam(this, "ESOutlierThres", "")
    def setESOutlierThres(value: Double): this.type = set(ESOutlierThres, value)
    
    val ESTopNumOutliers = new IntParam(this, "ESTopNumOutliers", "")
    def setESTopNumOutliers(value: Int): this.type = set(ESTopNumOutliers, value)
}

/**
 * Exponential smoothing estimator; it types predictors as TSCESPredictor and is the only class
 * with transType and ESModelType.
 */
case class TimeSeriesForecastingExponentialSmoothing(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc"))
    extends TimeSeriesForecasting(manager) with HasScoreParams with HasExportParams with HasSeasonLength with HasESOutlier {
    
    def afComponentId: String = "es"
    
    /**
     * Builds a fresh instance on the same manager, taking a new random uid from the default, then
     * applies this instance's params merged with extra; Spark's extractParamMap lets extra
     * override explicitly set values, which in turn override defaults.
     */
    def copy(extra: ParamMap): TimeSeriesForecastingExponentialSmoothing = 
        new TimeSeriesForecastingExponentialSmoothing(manager).setAllParams(this.extractParamMap(extra))
    
    // Parameter names that differ from the names the engine expects
    override protected val paramNameMap: Map[String, String] = Map(
        "CILevel" -> "confidenceLevel",
        "ESModelType" -> "esModelType", 
        "ESOutlierThres" -> "esOutlierThreshold",
        "ESTopNumOutliers" -> "esOutlierTopNumber",
        "buildScoringModelOnly" -> "isBuildScoringModelOnly",
        "outModelsWithoutSplit" -> "isExportModels4NoSplit",
        "outModelsWithSplit" -> "isExportModels4Split",
        "outInputData" -> "isOutputInputData",
        "outTargetVals" -> "outputOriginalValue",
        "transType" -> "transformationType",
        "outBaseModelScores" -> "outputMiningModelsResult",
        "seasonLength" -> "seasons",
        "fitSettings" -> "fit"
    )
    
    /**
     * ARIMA and expert declare their own list under the same param name with different element
     * types; no map renames it.
     */
    val targetPredictorList = new TSCESPredictorsParam(this, "targetPredictorList", "")
    def setTargetPredictorList(value: List[TSCESPredictor]): TimeSeriesForecastingExponentialSmoothing = set(targetPredictorList, value)
    
    /**
     * Sent as "transformationType".
     */
    val transType = new Param[String](this, "transType", "")
    def setTransType(value: String): TimeSeriesForecastingExponentialSmoothing = set(transType, value) 

    /**
     * No map entry, so it is sent as "maxNumLags"; the other three estimators declare the same
     * param.
     */
    val maxNumLags = new IntParam(this, "maxNumLags", "")
    def setMaxNumLags(value: Int): TimeSeriesForecastingExponentialSmoothing = set(maxNumLags, value)

    /**
     * Sent as "esModelType", differing only in the lowercase prefix.
     */
    val ESModelType = new ESModelTypeParam(this, "ESModelType", "")
    def setESModelType(value: ESModelType): TimeSeriesForecastingExponentialSmoothing = set(ESModelType, value)
    
    // Used when setFitSettings is never called; an explicit set takes precedence, as with any
    // Spark param default. Every class in this file repeats this default.
    setDefault(fitSettings -> new Fit(true, false, false))
   
}

object TimeSeriesForecastingExponentialSmoothing extends SPSSDefaultReadable[TimeSeriesForecastingExponentialSmoothing]

/**
 * ARIMA estimator: instead of HasESOutlier it declares its own outlier method, outlier types and
 * outlier time points, plus targetOrderList and TFOrderList.
 */
case class TimeSeriesForecastingArima(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc"))
    extends TimeSeriesForecasting(manager) with HasScoreParams with HasExportParams with HasSeasonLength {
    
    protected def afComponentId: String = "arima"
    /**
     * Same copy pattern as the other classes: new instance on the shared manager, params carried
     * over with extra applied last.
     */
    def copy(extra: ParamMap): TimeSeriesForecastingArima = 
        new TimeSeriesForecastingArima(manager).setAllParams(this.extractParamMap(extra))
    
    // Parameter names that differ from the names the engine expects
    override protected val paramNameMap: Map[String, String] = Map(
        "CILevel" -> "confidenceLevel",
        "calcPI" -> "isComputePI",
        "buildScoringModelOnly" -> "isBuildScoringModelOnly",
        "outModelsWithoutSplit" -> "isExportModels4NoSplit",
        "outModelsWithSplit" -> "isExportModels4Split",
        "outInputData" -> "isOutputInputData",
        "outTargetVals" -> "outputOriginalValue",
        "includeConst" -> "isIncludeConst",
        "outPredictorLaggedData" -> "isOutputPredictorLaggedData",
        "outlierTimePoints" -> "targetOutlierTimePoints",
        "outBaseModelScores" -> "outputMiningModelsResult",
        "seasonLength" -> "seasons",
        "fitSettings" -> "fit"
    )
    
    val targetPredictorList = new PredictorsParam(this, "targetPredictorList", "")
    def setTargetPredictorList(value: List[Predictor]): TimeSeriesForecastingArima = set(targetPredictorList, value)

    val maxNumLags = new IntParam(this, "maxNumLags", "")
    def setMaxNumLags(value: Int): TimeSeriesForecastingArima = set(maxNumLags, value)
    
    /**
     * Sent as "isIncludeConst", as in the expert estimator.
     */
    val includeConst = new BooleanParam(this, "includeConst", "")
    def setIncludeConst(value: Boolean): TimeSeriesForecastingArima = set(includeConst, value)
    
    /**
     * Declared directly rather than through HasESOutlier, so ARIMA gets the method setting without
     * the threshold and top-number settings; it keeps the name "outlierDetectMethod".
     */
    val outlierDetectMethod = new Param[String](this, "outlierDetectMethod", "")
    def setOutlierDetectMethod(value: String): TimeSeriesForecastingArima = set(outlierDetectMethod, value)
    
    val outlierTypeList = new StringArrayParam(this, "outlierTypeList", "")
    def setOutlierTypeList(value: Array[String]): TimeSeriesForecastingArima = set(outlierTypeList, value)
    
    /**
     * Renamed to "targetOutlierTimePoints"; outlierTypeList above keeps its own name.
     */
    val outlierTimePoints = new TargetOutlierTimePointsParam(this, "outlierTimePoints", "")
    def setOutlierTimePoints(value: List[TargetOutlierTimePoint]): TimeSeriesForecastingArima = set(outlierTimePoints, value)
    
    /**
     * targetOrderList and TFOrderList have no map entries and are sent under their own names.
     */
    val targetOrderList = new TargetOrderListParam(this, "targetOrderList", "")
    def setTargetOrderList(value: List[TargetOrderList]): TimeSeriesForecastingArima = set(targetOrderList, value)
    
    val TFOrderList = new TFOrderListParam(this, "TFOrderList", "")
    def setTFOrderList(value: List[TFOrderList]): TimeSeriesForecastingArima = set(TFOrderList, value)
    
    setDefault(fitSettings -> new Fit(true, false, false))
    
    /**
     * Renamed to isOutputPredictorLaggedData, and calcPI below to isComputePI, matching the expert
     * estimator's map.
     */
    val outPredictorLaggedData = new BooleanParam(this, "outPredictorLaggedData", "")
    def setOutPredictorLaggedData(value: Boolean): TimeSeriesForecastingArima = set(outPredictorLaggedData, value)
    
    val calcPI = new BooleanParam(this, "calcPI", "")
    def setCalcPI(value: Boolean): TimeSeriesForecastingArima = set(calcPI, value)
    
}

object TimeSeriesForecastingArima extends SPSSDefaultReadable[TimeSeriesForecastingArima]

/**
 * Expert estimator with the largest param set: the outlier, score, export and season traits plus
 * search bounds, test-set sizes and selection criteria of its own.
 */
case class TimeSeriesForecastingExpert(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc"))
    extends TimeSeriesForecasting(manager) with HasESOutlier with HasScoreParams with HasExportParams with HasSeasonLength {
    
    protected def afComponentId: String = "expert"
    
    def copy(extra: ParamMap): TimeSeriesForecastingExpert = 
        new TimeSeriesForecastingExpert(manager).setAllParams(this.extractParamMap(extra))
    
    // Parameter names that differ from the names the engine expects
    override protected val paramNameMap: Map[String, String] = Map(
        "CILevel" -> "confidenceLevel", 
        "ESOutlierThres" -> "esOutlierThreshold",
        "ESTopNumOutliers" -> "esOutlierTopNumber",
        "expertModelMethod" -> "expertModelTypeList",
        "calcPI" -> "isComputePI",
        "considerSeason" -> "isConsiderSeason",
        "buildScoringModelOnly" -> "isBuildScoringModelOnly",
        "outModelsWithoutSplit" -> "isExportModels4NoSplit",
        "outModelsWithSplit" -> "isExportModels4Split",
        "outInputData" -> "isOutputInputData",
        "outTargetVals" -> "outputOriginalValue",
        "includeConst" -> "isIncludeConst",
        "outPredictorLaggedData" -> "isOutputPredictorLaggedData",
        "outlierTimePoints" -> "targetOutlierTimePoints",
        "maxOrderList" -> "maxIndividualList",
        "minOrderList" -> "minIndividualList",
        "numMaxTestSet" -> "numOfMaxTestSet",
        "numTestSet" -> "numOfTestSet",
        "outBaseModelScores" -> "outputMiningModelsResult",
        "orderCriterion" -> "searchType",
        "seasonLength" -> "seasons",
        "sigLevel" -> "significantLevel",
        "sumNonseasonalOrder" -> "sumT1",
        "sumSeasonalOrder" -> "sumT2",
        "fitSettings" -> "fit"
    )
    
    /**
     * Element type here is TSCExpertPredictor; not renamed.
     */
    val targetPredictorList = new TSCExpertPredictorsParam(this, "targetPredictorList", "")
    def setTargetPredictorList(value: List[TSCExpertPredictor]): TimeSeriesForecastingExpert = set(targetPredictorList, value)

    val maxNumLags = new IntParam(this, "maxNumLags", "")
    def setMaxNumLags(value: Int): TimeSeriesForecastingExpert = set(maxNumLags, value)
    
    /**
     * Sent as "expertModelTypeList".
     */
    val expertModelMethod = new StringArrayParam(this, "expertModelMethod", "")
    def setExpertModelMethod(value: Array[String]): TimeSeriesForecastingExpert = set(expertModelMethod, value)
    
    val outlierTypeList = new StringArrayParam(this, "outlierTypeList", "")
    def setOutlierTypeList(value: Array[String]): TimeSeriesForecastingExpert = set(outlierTypeList, value)
    
    val considerSeason = new BooleanParam(this, "considerSeason", "")
    def setConsiderSeason(value: Boolean): TimeSeriesForecastingExpert = set(considerSeason, value)
    
    /**
     * maxOutputModels, modelSelectCriterion and forecastMethod have no map entries, so they keep
     * their names.
     */
    val maxOutputModels = new IntParam(this, "maxOutputModels", "")
    def setMaxOutputModels(value: Int): TimeSeriesForecastingExpert = set(maxOutputModels, value)
    
    val modelSelectCriterion = new Param[String](this, "modelSelectCriterion", "")
    def setModelSelectCriterion(value: String): TimeSeriesForecastingExpert = set(modelSelectCriterion, value)
    
    val forecastMethod = new Param[String](this, "forecastMethod", "")
    def setForecastMethod(value: String): TimeSeriesForecastingExpert = set(forecastMethod, value)
    
    /**
     * numMaxTestSet and numTestSet become numOfMaxTestSet and numOfTestSet; no check here relates
     * the two values.
     */
    val numMaxTestSet = new IntParam(this, "numMaxTestSet", "")
    def setNumMaxTestSet(value: Int): TimeSeriesForecastingExpert = set(numMaxTestSet, value)
    
    val numTestSet = new IntParam(this, "numTestSet", "")
    def setNumTestSet(value: Int): TimeSeriesForecastingExpert = set(numTestSet, value)
    
    /**
     * Sent as "searchType".
     */
    val orderCriterion = new Param[String](this, "orderCriterion", "")
    def setOrderCriterion(value: String): TimeSeriesForecastingExpert = set(orderCriterion, value)
    
    /**
     * Sent as "sumT1", and sumSeasonalOrder below as "sumT2".
     */
    val sumNonseasonalOrder = new IntParam(this, "sumNonseasonalOrder", "")
    def setSumNonseasonalOrder(value: Int): TimeSeriesForecastingExpert = set(sumNonseasonalOrder, value)
    
    val sumSeasonalOrder = new IntParam(this, "sumSeasonalOrder", "")
    def setSumSeasonalOrder(value: Int): TimeSeriesForecastingExpert = set(sumSeasonalOrder, value) 
    
    /**
     * maxOrderList and minOrderList become maxIndividualList and minIndividualList, while
     * maxDiffList and minDiffList keep their names; nothing here checks the lengths or ordering of
     * the min and max arrays.
     */
    val maxOrderList = new IntArrayParam(this, "maxOrderList", "")
    def setMaxOrderList(value: Array[Int]): TimeSeriesForecastingExpert = set(maxOrderList, value)
    
    val minOrderList = new IntArrayParam(this, "minOrderList", "")
    def setMinOrderList(value: Array[Int]): TimeSeriesForecastingExpert = set(minOrderList, value)
    
    val maxDiffList = new IntArrayParam(this, "maxDiffList", "")
    def setMaxDiffList(value: Array[Int]): TimeSeriesForecastingExpert = set(maxDiffList, value)
    
    val minDiffList = new IntArrayParam(this, "minDiffList", "")
    def setMinDiffList(value: Array[Int]): TimeSeriesForecastingExpert = set(minDiffList, value)
    
    setDefault(fitSettings -> new Fit(true, false, false))
    
    /**
     * weightType keeps its name; sigLevel below is sent as "significantLevel".
     */
    val weightType = new Param[String](this, "weightType", "")
    def setWeightType(value: String): TimeSeriesForecastingExpert = set(weightType, value)
    
    val sigLevel = new DoubleParam(this, "sigLevel", "")
    def setSigLevel(value: Double): TimeSeriesForecastingExpert = set(sigLevel, value)
    
    val calcPI = new BooleanParam(this, "calcPI", "")
    def setCalcPI(value: Boolean): TimeSeriesForecastingExpert = set(calcPI, value)
    
    val outPredictorLaggedData = new BooleanParam(this, "outPredictorLaggedData", "")
    def setOutPredictorLaggedData(value: Boolean): TimeSeriesForecastingExpert = set(outPredictorLaggedData, value)
}

object TimeSeriesForecastingExpert extends SPSSDefaultReadable[TimeSeriesForecastingExpert]

/**
 * Re-estimation estimator: no predictor list, season lengths or order settings, only the outlier,
 * score and export traits plus maxNumLags.
 */
case class TimeSeriesForecastingModelReEstimate(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc"))
    extends TimeSeriesForecasting(manager) with HasESOutlier with HasScoreParams with HasExportParams {
    
    protected def afComponentId: String = "reestimate"
    def copy(extra: ParamMap): TimeSeriesForecastingModelReEstimate = 
        new TimeSeriesForecastingModelReEstimate(manager).setAllParams(this.extractParamMap(extra))
    
    // Parameter names that differ from the names the engine expects
    override protected val paramNameMap: Map[String, String] = Map(
        "CILevel" -> "confidenceLevel",
        "ESOutlierThres" -> "esOutlierThreshold",
        "ESTopNumOutliers" -> "esOutlierTopNumber",
        "buildScoringModelOnly" -> "isBuildScoringModelOnly",
        "outModelsWithoutSplit" -> "isExportModels4NoSplit",
        "outModelsWithSplit" -> "isExportModels4Split",
        "outInputData" -> "isOutputInputData",
        "outTargetVals" -> "outputOriginalValue",
        "outBaseModelScores" -> "outputMiningModelsResult",
        "fitSettings" -> "fit"
    )
      
    /**
     * Not renamed, like maxNumLags in the other estimators.
     */
    val maxNumLags = new IntParam(this, "maxNumLags", "")
    def setMaxNumLags(value: Int): TimeSeriesForecastingModelReEstimate = set(maxNumLags, value)
    
    setDefault(fitSettings -> new Fit(true, false, false))
}

object TimeSeriesForecastingModelReEstimate extends SPSSDefaultReadable[TimeSeriesForecastingModelReEstimate]

/**
 * Scoring model built by makeScorer; its default uid uses the prefix "tsc-score", and besides
 * HasScoreParams it adds only targets and outPredictorForecasts.
 */
case class TimeSeriesForecastingModel(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("tsc-score"))
    extends ImpleSPSSModel[TimeSeriesForecastingModel] with DirectorScorer[TimeSeriesForecastingModel] with HasScoreParams {
    
    /**
     * Same module id as the estimators, with component "score".
     */
    protected def afModuleId: String = "tsc"
    protected def afComponentId: String = "score"
    
    def copy(extra: ParamMap): TimeSeriesForecastingModel = 
        new TimeSeriesForecastingModel(manager).setAllParams(this.extractParamMap(extra))
    
    // Parameter names that differ from the names the engine expects
    override protected val paramNameMap: Map[String, String] = Map(
        "CILevel" -> "confidenceLevel",
        "outInputData" -> "isOutputInputData",
        "outPredictorForecasts" -> "isOutputPredictorForecastedValues",
        "outBaseModelScores" -> "outputMiningModelsResult",
        "outTargetVals" -> "outputOriginalValue",
        "targets" -> "targetSetting",
        "fitSettings" -> "fit"
    )
    
    /**
     * Sent as "targetSetting"; unlike the estimators' lists, it holds a single ScorePredictor.
     */
    val targets = new ScorePredictorParam(this, "targets", "")
    def setTargets(value: ScorePredictor): TimeSeriesForecastingModel = set(targets, value)
    
    setDefault(fitSettings -> new Fit(true, false, false))
    
    /**
     * Sent as "isOutputPredictorForecastedValues".
     */
    val outPredictorForecasts = new BooleanParam(this, "outPredictorForecasts", "")
    def setOutPredictorForecasts(value: Boolean): TimeSeriesForecastingModel = set(outPredictorForecasts, value)
}

object TimeSeriesForecastingModel extends SPSSDefaultReadable[TimeSeriesForecastingModel]
