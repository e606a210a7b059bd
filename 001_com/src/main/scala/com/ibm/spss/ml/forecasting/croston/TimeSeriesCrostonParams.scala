package com.ibm.spss.ml.forecasting.croston

import com.ibm.spss.ml.common.params.FitParam
import com.ibm.spss.ml.common.params.ForecastEsParam
import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.params.{ Fit, ForecastEs }

/**
 * Interface for common croston parameters.
 */
trait TimeSeriesCrostonParams extends Params {

  /**
   * Structure contains doForecast,  forecastSpan and  forecastInterval
   */
  final protected val forecast = new ForecastEsParam(
    this, "forecast", "A structure contains doForecast,  forecastSpan and  forecastInterval",
    ParamValidators.alwaysTrue)

  /** @group setParam */
  def setForecast(value: ForecastEs): this.type = set(forecast, value)

  /**
   * Structure contains doFit, fitInterval and fitResidual
   */
  final val fit = new FitParam(this, "fit", "A structure contains doFit, fitInterval and fitResidual",
    ParamValidators.alwaysTrue)

  /** @group setParam */
  def setFit(value: Fit): this.type = set(fit, value)

  /**
   * The croston method which is a string (case-sensitive). Supported options: REGULAR, SBA, SBJ and LOG.
   */
  final val crostonMethod: Param[String] = new Param[String](
    this, "crostonMethod",
    "The croston method which is a string (case-sensitive). Supported options: REGULAR, SBA, SBJ and LOG.",
    ParamValidators.inArray(allowed = TimeSeriesCroston.supportedMethods.toArray)
  )

  /**
   * Get the value of croston method.
   */
  final def getCrostonMethod: String = $(crostonMethod)

  /**
   * The objective function which is a string (case-sensitive). Supported options: SSE, MAR, MSR, MAE, MSE.
   */
  final val objectiveFunction: Param[String] = new Param[String](
    this, "objectiveFunction",
    "The objective function which is a string (case-sensitive). Supported options: SSE, MAR, MSR, MAE, MSE.",
    ParamValidators.inArray(allowed = TimeSeriesCroston.supportedObjFunctions.toArray)
  )

  /**
   * Get the value of objective function.
   */
  final def getObjectiveFunction: String = $(objectiveFunction)

  /**
   * Confidence level for prediction interval.
   * Default: 0.95
   */
  final val confidenceLevel: DoubleParam = new DoubleParam(
    this, "confidenceLevel", "Confidence level for prediction interval.", ParamValidators.inRange(0, 1, lowerInclusive = false, upperInclusive = false)
  )
  // The validator rejects 0 and 1 themselves, so a value must lie strictly between them. The
  // default 0.95 satisfies that. This setDefault must stay below the val declaration. Trait bodies
  // initialize top to bottom, so the param would otherwise still be null here. Only this param and
  // the two flags below get defaults in this trait. Reading fit, forecast, crostonMethod,
  // objectiveFunction, paramOptMethod or predictionInterval through $() fails unless they were
  // set. String options are checked case-sensitively against the TimeSeriesCroston lists.
  setDefault(confidenceLevel -> 0.95)

  /**
   * Get the value of confidence level
   */
  final def getConfidenceLevel: Double = $(confidenceLevel)

  /**
   * Set the value of confidence level
   *
   */
  final def setConfidenceLevel(value: Double) = set(confidenceLevel, value)

  /**
   * Specify whether output original data for specified target.
   *
   * Default: false
   */
  final val outputOriginalValue: BooleanParam = new BooleanParam(
    this, "outputOriginalValue", "Specify whether output original data for specified target."
  )
  // This default of false lets getOutputOriginalValue return without an explicit set. As with
  // confidenceLevel, it must follow the val it refers to, because of trait initialization order.
  // The flag only decides whether the original target values are included in the output.
  setDefault(outputOriginalValue -> false)

  /**
   * Get outputOriginalValue value
   */
  final def getOutputOriginalValue: Boolean = $(outputOriginalValue)

  /**
   * Set the value of outputOriginalValue
   */
  def setOutputOriginalValue(value: Boolean): this.type = set(outputOriginalValue, value)

  /**
   * Specify whether output input data.
   *
   * Default: false
   */
  final val isOutputInputData: BooleanParam = new BooleanParam(
    this, "isOutputInputData", "Specify whether output input data."
  )
  // This default of false keeps getIsOutputInputData usable on a fresh instance. As above, the
  // call depends on isOutputInputData already being initialized at this point in the trait body.
  setDefault(isOutputInputData -> false)

  /**
   * Get isOutputInputData value
   */
  final def getIsOutputInputData: Boolean = $(isOutputInputData)

  /**
   * Set the value of isOutputInputData
   */
  def setIsOutputInputData(value: Boolean): this.type = set(isOutputInputData, value)

  /**
   * The smoothing paremters optimizing methods which is a string (case-sensitive). Supported options: SAME, DIFFERENT. Default: DIFFERENT
   */
  final val paramOptMethod: Param[String] = new Param[String](
    this, "paramOptMethod",
    "The smoothing paremters optimizing methods which is a string (case-sensitive). Supported options: SAME, DIFFERENT. Default: DIFFERENT",
    ParamValidators.inArray(allowed = TimeSeriesCroston.supportedOptMethods.toArray)
  )

  /**
   * Get the value of paramOptMethod
   */
  final def getParamOptMethod: String = $(paramOptMethod)

  /**
   * Which prediction intervals to output which is a string (case-sensitive). Supported options: ORIGINAL, ACCURATE, BOTH. Default: BOTH
   */
  final val predictionInterval: Param[String] = new Param[String](
    this, "predictionInterval",
    "Which prediction intervals to output which is a string (case-sensitive). Supported options: ORIGINAL, ACCURATE, BOTH. Default: BOTH",
    ParamValidators.inArray(allowed = TimeSeriesCroston.supportedPredictionIntervals.toArray)
  )

  /**
   * Get the value of predictionInterval
   */
  final def getPredictionInterval: String = $(predictionInterval)

}
