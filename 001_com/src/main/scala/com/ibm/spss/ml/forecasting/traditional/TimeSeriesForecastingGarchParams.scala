/*
 * Declares the GARCH training settings as Spark ML params, so that any estimator or model mixing
 * in this trait shares one typed, validated parameter map. Each param is built with a validator,
 * and most are given a default right after they are declared. The getters read values through
 * `$()`, which falls back to the default, and the setters return the instance so calls can be
 * chained. Spark checks each value against its param's validator when a pair is built, so a bad
 * value fails in `set` or `setDefault` with an IllegalArgumentException.
 */
package com.ibm.spss.ml.forecasting.traditional

import com.ibm.spss.ml.forecasting.traditional.TimeSeriesForecastingGarch._
import org.apache.spark.ml.param._

/**
 * Parameters defined on GARCH training process
 */
trait TimeSeriesForecastingGarchParams extends Params {
  val autoOrderSelection = new BooleanParam(this, "autoOrderSelection", "find ARMA order automatic or not.")
  setDefault(autoOrderSelection -> false)

  /**
   * This param has no default, so `getTargetOrderList` throws until a list has been set.
   */
  val targetOrderList = new GarchTargetOrderListParam(this, "targetOrderList", "A structure for target order list for P&Q and p&q")

  /**
   * Validation checks against `supportedOptimizer` from the imported companion, not against the
   * names in the description text, so keep the two in step when adding a solver.
   */
  val optSolver = new Param[String](this, "optSolver", "The optimization solver which is a string " +
    "(case-sensitive). Supported options: Newton, BHHH, Hybrid, ASM.",
    ParamValidators.inArray[String](supportedOptimizer.toArray))
  // `hybrid` comes from the same companion import as `supportedOptimizer`, and it must be one of
  // its entries or this default fails validation.
  setDefault(optSolver -> hybrid)
  /**
   * The validator accepts -1 and 0 as well as positive counts, and the default is -1.
   */
  val maxNumIteration = new IntParam(this, "maxNumIteration", "maximum number of iteration", (v: Int) => v >= -1)
  setDefault(maxNumIteration -> -1)

  /**
   * The value must be at least 1, and the default is 1.
   */
  val infoMatrixIterNum = new IntParam(this, "infoMatrixIterNum", " The number of iterations for using information matrix", (v: Int) => v > 0)
  setDefault(infoMatrixIterNum -> 1)

  /**
   * The validator checks only the tolerance. The two Boolean flags, which per the description
   * select whether to use this criterion and whether to use absolute change, may take any value.
   */
  val paramConvergCriterion = new ConvergenceCriteriaParam(this, "paramConvergCriterion", "A structor for Parameter convergence criterion." +
    " it include whether to use the Parameter convergence, whether to use abosolute change and tolerance value ", _.tolerance > 0)
  // Parameter convergence is the only criterion enabled by default, with a tolerance of 1.0e-6.
  setDefault(paramConvergCriterion -> ConvergenceCriterion(true, true, 1.0e-6))
  val logLHConvergCriterion = new ConvergenceCriteriaParam(this, "logLHConvergCriterion", "A structor for Log-likelihood convergence criterion." +
    " it include whether to use the Log-likelihood convergence, whether to use abosolute change and tolerance value ", _.tolerance > 0)
  // This criterion is off by default but still carries a tolerance of 1.0e-6.
  setDefault(logLHConvergCriterion -> ConvergenceCriterion(false, true, 1.0e-6))
  val hessianConvergCriterion = new ConvergenceCriteriaParam(this, "hessianConvergCriterion", "A structor for Hessian convergence criterion." +
    " it include whether to use the Log-likelihood convergence, whether to use abosolute change and tolerance value ", _.tolerance > 0)
  // This criterion is off by default, and its tolerance of 1.0e-4 is looser than the other two.
  setDefault(hessianConvergCriterion -> ConvergenceCriterion(false, true, 1.0e-4))

  /**
   * Step-halving must be allowed at least once, and the default allows five.
   */
  val maxStepHalving = new IntParam(this, "maxStepHalving", "maximum step-halving", (v: Int) => v > 0)
  setDefault(maxStepHalving -> 5)

  val outIterHistory = new BooleanParam(this, "outIterHistory", "Output iteration history or not.")
  setDefault(outIterHistory -> false)
  /**
   * Together with `outIterHistory`, this sets how many history entries are written. It must be
   * positive even while history output is off.
   */
  val iterHistoryNum = new IntParam(this, "iterHistoryNum", "Output specified the number of iteration history.", (v: Int) => v > 0)
  setDefault(iterHistoryNum -> 1)
  /**
   * The threshold must be strictly positive, and the default is 1.0e-12.
   */
  val singTolerance = new DoubleParam(this, "singTolerance", "The tolerance for testing singularity", (v: Double) => v > 0)
  setDefault(singTolerance -> 1.0e-12)

  /** @group getParam */
  def getAutoOrderSelection: Boolean = $(autoOrderSelection)

  /** @group setParam */
  def setAutoOrderSelection(value: Boolean): this.type = set(autoOrderSelection, value)

  /** @group getParam */
  def getTargetOrderList: List[GarchTargetOrderList] = $(targetOrderList)

  /** @group setParam */
  def setTargetOrderList(value: List[GarchTargetOrderList]): this.type = set(targetOrderList, value)

  /** @group getParam */
  def getOptSolver: String = $(optSolver)

  /** @group setParam */
  def setOptSolver(value: String): this.type = set(optSolver, value)

  /** @group getParam */
  def getMaxNumIteration: Int = $(maxNumIteration)

  /** @group setParam */
  def setMaxNumIteration(value: Int): this.type = set(maxNumIteration, value)

  /** @group getParam */
  def getInfoMatrixIterNum: Int = $(infoMatrixIterNum)

  /** @group setParam */
  def setInfoMatrixIterNum(value: Int): this.type = set(infoMatrixIterNum, value)

  /** @group getParam */
  def getParamConvergCriterion: ConvergenceCriterion = $(paramConvergCriterion)

  /** @group setParam */
  def setParamConvergCriterion(value: ConvergenceCriterion): this.type = set(paramConvergCriterion, value)

  /** @group getParam */
  def getLogLHConvergCriterion: ConvergenceCriterion = $(logLHConvergCriterion)

  /** @group setParam */
  def setLogLHConvergCriterion(value: ConvergenceCriterion): this.type = set(logLHConvergCriterion, value)

  /** @group getParam */
  def getHessianConvergCriterion: ConvergenceCriterion = $(hessianConvergCriterion)

  /** @group setParam */
  def setHessianConvergCriterion(value: ConvergenceCriterion): this.type = set(hessianConvergCriterion, value)

  /** @group getParam */
  def getMaxStepHalving: Int = $(maxStepHalving)

  /** @group setParam */
  def setMaxStepHalving(value: Int): this.type = set(maxStepHalving, value)

  /** @group getParam */
  def getOutIterHistory: Boolean = $(outIterHistory)

  /** @group setParam */
  def setOutIterHistory(value: Boolean): this.type = set(outIterHistory, value)

  /** @group getParam */
  def getIterHistoryNum: Int = $(iterHistoryNum)

  /** @group setParam */
  def setIterHistoryNum(value: Int): this.type = set(iterHistoryNum, value)

  /** @group getParam */
  def getSingTolerance: Double = $(singTolerance)

  /** @group setParam */
  def setSingTolerance(value: Double): TimeSeriesForecastingGarchParams = set(singTolerance, value)
}
