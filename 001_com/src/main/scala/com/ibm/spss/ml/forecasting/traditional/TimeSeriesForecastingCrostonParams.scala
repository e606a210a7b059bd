/*
 * Declares the Spark ML parameter mixins for Croston-style time series forecasting. One trait
 * holds the shared forecast, fit, confidence-level and output settings; the others add prediction
 * interval choice, method and objective options, and target lists for model building and scoring.
 * Every getter reads through `$`, which returns the set value or else a default. The string
 * options are checked against lists held by `TimeSeriesForecastingCroston`, so those lists decide
 * which values are legal. Params with no `setDefault` in these traits make their getters throw in
 * `getOrDefault` until they are set, unless a default is supplied elsewhere.
 */
package com.ibm.spss.ml.forecasting.traditional

import com.ibm.spss.ml.common.params._
import org.apache.spark.ml.param.{BooleanParam, DoubleParam, Param, Params}

import com.ibm.spss.ml.forecasting.params._

private[forecasting] trait TimeSeriesForecastingParams extends Params {
  
  /**
   * forecast indicators doForecast, forecastSpan and forecastInterval
   */  
  
  val forecast: ForecastEsParam = new ForecastEsParam(
    this,
    "forecast",
    "A structure contains doForecast,  forecastSpan and  forecastInterval",
    ParamValidators.alwaysTrue
  )
  
  /** @group getParam */
  def getForecast: ForecastEs = $(forecast)
  
  /** @group setParam */
  def setForecast(value: ForecastEs): this.type = set(forecast, value)
 
  
  /**
   * fitSettings indicators doFit, fitInterval, and fitResidual
   */  
  
  val fitSettings: FitParam = new FitParam(
    this,
    "fitSettings",
    "A structure contains doFit, fitInterval and fitResidual",
    ParamValidators.alwaysTrue
  )
  
  /**
   * Returns the `Param` object itself, not its value; `getFitSettings` returns the value.
   */
  def returnFit = fitSettings
  
  /** @group getParam */
  def getFitSettings: Fit = $(fitSettings)
  
  /** @group setParam */
  def setFitSettings(value: Fit): this.type = set(fitSettings, value)
  
  /**
   * Confidence level for prediction interval
   * Default 0.95
   */  
  val CILevel: DoubleParam = new DoubleParam(
    this, 
    "CILevel", 
    "Confidence level for prediction interval.", 
    ParamValidators.inRange(0, 1, false, false)
  )
  // The default is registered when the trait initializes, so every instance has it. The range
  // excludes both ends: 0.95 passes, but exactly 0 or 1 is rejected when set.
  setDefault(CILevel -> 0.95)
  /** @group getParam */
  def getCILevel: Double = $(CILevel)
  /** @group setParam */
  def setCILevel(value: Double): this.type = set(CILevel, value)
  
  /**
   * Whether output original data for specified target
   * Default false
   */  
  val outTargetValues: BooleanParam = new BooleanParam(
    this,
    "outTargetValues",
    "Specify whether output original data for specified target."
  )
  // Both output flags default to false, so plain forecasts leave out the original target data and
  // the input fields unless these are switched on.
  setDefault(outTargetValues -> false)
  /** @group getParam */
  def getOutTargetValues: Boolean = $(outTargetValues)
  /** @group setParam */
  def setOutTargetValues(value: Boolean): this.type = set(outTargetValues, value)
  
  /**
   * Whether output data for input fields
   * Default false
   */    
  
  val outInputData: BooleanParam = new BooleanParam(
    this,
    "outInputData",
    "Specify whether output input data."
  )
  setDefault(outInputData -> false)
  /** @group getParam */
  def getOutInputData: Boolean = $(outInputData)
  /** @group setParam */
  def setOutInputData(value: Boolean): this.type = set(outInputData, value)
}

private[forecasting] trait HasPredictionInterval extends Params {
  /**
   * `inArray` matching is exact and case-sensitive, so "both" fails where "BOTH" passes.
   */
  val predictionInterval: Param[String] = new Param[String](
    this,
    "predictionInterval",
    "Which prediction intervals to output which is a string (case-sensitive). " +
      "Supported options: ORIGINAL, ACCURATE, BOTH. Default: BOTH",
    ParamValidators.inArray[String](TimeSeriesForecastingCroston.supportedPredictionIntervals.toArray)
  )
  /** @group getParam */
  def getPredictionInterval: String = $(predictionInterval)
}

private[forecasting] trait TimeSeriesForecastingCrostonParams extends Params {

  /**
   * Accepted names come from `supportedMethods`, so adding a method there widens this validator
   * too.
   */
  val forecastMethod: Param[String] = new Param[String](
    this,
    "forecastMethod",
    "The forecast method which is a string (case-sensitive). " +
      "Supported options: REGULAR, SBA, SBJ and LOG.",
    ParamValidators.inArray[String](TimeSeriesForecastingCroston.supportedMethods.toArray)
  )
  /** @group getParam */
  def getForecastMethod: String = $(forecastMethod)
  
  val objFunction: Param[String] = new Param[String](
    this,
    "objFunction",
    "The objective function which is a string (case-sensitive). " +
      "Supported options: SSE, MAE, MSE.",
    ParamValidators.inArray[String](TimeSeriesForecastingCroston.supportedObjFunctions.toArray)
  )
  /** @group getParam */
  def getObjFunction: String = $(objFunction)
  
  /**
   * This param has no default here, so `getSameSmoothingParam` throws until a value is set.
   */
  val sameSmoothingParam: BooleanParam = new BooleanParam(
    this,
    "sameSmoothingParam",
    "Specify whether two smoothing parameters are same.")
  /** @group getParam */
  def getSameSmoothingParam: Boolean = $(sameSmoothingParam)
}

private[forecasting] trait HasTargetList extends Params {
  /**
   * With `alwaysTrue`, any list passes validation, including an empty one; checking its contents
   * is left to whoever reads it.
   */
  val targetList: PredictorsParam = new PredictorsParam (
    this,
    "targetList",
    "Targets settings for TS Croston or Modified Croston model model building.",
    ParamValidators.alwaysTrue
  )
  
  def getTargetList: List[Predictor] = $(targetList)
}

private[forecasting] trait HasTargets extends Params {
  /**
   * Holds the scoring-side targets as opposed to `targetList` used for building. The validator
   * accepts any value.
   */
  val targets: ScorePredictorParam = new ScorePredictorParam (
    this,
    "targets",
    "Targets for TS scoring",
    ParamValidators.alwaysTrue
  )
  
  def getTargets = $(targets)
}
