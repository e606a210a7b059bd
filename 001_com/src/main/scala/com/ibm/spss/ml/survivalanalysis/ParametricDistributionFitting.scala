/*
 * Declares a Spark ML estimator for parametric distribution fitting on survival data, plus the
 * model type it produces. The estimator holds typed Params: strings, integers, doubles, booleans
 * and a double array, alongside survival time, status and group fields from mixed-in traits. No
 * fitting logic appears here. makeScorer hands off to a model that shares the estimator's
 * ContainerStateManager, names the estimator's uid as its input container key, and carries a
 * running mode and the model-building ParamMap. Both copy methods rebuild on the same manager, so
 * estimator and model keep working against one container state.
 */
package com.ibm.spss.ml.survivalanalysis

import com.ibm.spss.ml.common.{ AFEstimator, ContainerStateManager, HasCommonParams, HasEnsembleParams, HasRegressionParams, ImpleSPSSEstimator, ImpleSPSSModel, LocalContainerManager, Scorer }
import com.ibm.spss.ml.survivalanalysis.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ParamsSpec
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

/**
 * Companion used as the reader for saved estimators; apply builds one with the constructor
 * defaults, a new LocalContainerManager and a random uid prefixed "param-dist-fit".
 */
object ParametricDistributionFitting extends SPSSDefaultReadable[ParametricDistributionFitting] {
  def apply(): ParametricDistributionFitting =
    new ParametricDistributionFitting()
}

/**
 * Being a case class, equality and hashing come from manager and uid only, not from any Param
 * values set afterwards.
 */
case class ParametricDistributionFitting(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("param-dist-fit")
) extends ImpleSPSSEstimator[ParametricDistributionFittingModel]
  with AFEstimator[ParametricDistributionFittingModel]
  with ParamsSpec
  with HasSurvivalTimeField
  with HasStatusField
  with HasGroupFields {
  /**
   * None of the Params in this class gets a default here, so a getter on an unset one fails unless
   * a default is supplied elsewhere; each setter returns this estimator so calls can be chained.
   */
  val freqField = new Param[String](this, "freqField", "Frequency weight field")
  def setFreqField(value: String): ParametricDistributionFitting = set(freqField, value)
  //Advanced
  val maxNumObservedTimePoints = new IntParam(this, "maxNumObservedTimePoints", "")
  /**
   * The advanced Params below carry empty doc strings, so their meaning and valid ranges are not
   * checked or described at this level; any value of the declared type is accepted.
   */
  def setMaxNumObservedTimePoints(value: Int): ParametricDistributionFitting = set(this.maxNumObservedTimePoints, value)
  val distribution = new Param[String](this, "distribution", "")
  def setDistribution(value: String): ParametricDistributionFitting = set(this.distribution, value)
  val estimationMethod = new Param[String](this, "estimationMethod", "")
  def setEstimationMethod(value: String): ParametricDistributionFitting = set(this.estimationMethod, value)
  val medianRankObtainMethod = new Param[String](this, "medianRankObtainMethod", "")
  def setMedianRankObtainMethod(value: String): ParametricDistributionFitting = set(this.medianRankObtainMethod, value)
  val medianRankEstimation = new Param[String](this, "medianRankEstimation", "")
  def setMedianRankEstimation(value: String): ParametricDistributionFitting = set(this.medianRankEstimation, value)
  val stopTol4ReliaSoft = new DoubleParam(this, "stopTol4ReliaSoft", "")
  def setStopTol4ReliaSoft(value: Double): ParametricDistributionFitting = set(this.stopTol4ReliaSoft, value)
  val sigLevel4GoF = new DoubleParam(this, "sigLevel4GoF", "")
  def setSigLevel4GoF(value: Double): ParametricDistributionFitting = set(this.sigLevel4GoF, value)
  val maxIter = new IntParam(this, "maxIter", "")
  def setMaxIter(value: Int): ParametricDistributionFitting = set(this.maxIter, value)
  val paramConvergCriterion = new DoubleParam(this, "paramConvergCriterion", "")
  def setParamConvergCriterion(value: Double): ParametricDistributionFitting = set(this.paramConvergCriterion, value)
  val objFunConvergCriterion = new DoubleParam(this, "objFunConvergCriterion", "")
  def setObjFunConvergCriterion(value: Double): ParametricDistributionFitting = set(this.objFunConvergCriterion, value)
  val hessianConvergCriterion = new DoubleParam(this, "hessianConvergCriterion", "")
  def setHessianConvergCriterion(value: Double): ParametricDistributionFitting = set(this.hessianConvergCriterion, value)
  val useRelativeParamChange = new BooleanParam(this, "useRelativeParamChange", "")
  def setUseRelativeParamChange(value: Boolean): ParametricDistributionFitting = set(this.useRelativeParamChange, value)
  val useRelativeObjFunChange = new BooleanParam(this, "useRelativeObjFunChange", "")
  def setUseRelativeObjFunChange(value: Boolean): ParametricDistributionFitting = set(this.useRelativeObjFunChange, value)
  val useRelativeHessianChange = new BooleanParam(this, "useRelativeHessianChange", "")
  def setUseRelativeHessianChange(value: Boolean): ParametricDistributionFitting = set(this.useRelativeHessianChange, value)
  /**
   * DoubleArrayParam stores the array as given; its length is not checked against the chosen
   * distribution here.
   */
  val initialValues = new DoubleArrayParam(this, "initialValues", "")
  def setInitialValues(value: Array[Double]): ParametricDistributionFitting = set(this.initialValues, value)
  /**
   * Like the other DoubleParams, no range validator is attached, so a level outside (0, 1) is
   * accepted at set time.
   */
  val CILevel = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): ParametricDistributionFitting = set(this.CILevel, value)
  val distSelCriterion = new Param[String](this, "distSelCriterion", "")
  def setDistSelCriterion(value: String): ParametricDistributionFitting = set(this.distSelCriterion, value)
  //Output
  val outProbDensityFunc = new BooleanParam(this, "outProbDensityFunc", "")
  /**
   * The output flags only record choices; nothing in this class reads them.
   */
  def setOutProbDensityFunc(value: Boolean): ParametricDistributionFitting = set(this.outProbDensityFunc, value)
  val outCumDistFunc = new BooleanParam(this, "outCumDistFunc", "")
  def setOutCumDistFunc(value: Boolean): ParametricDistributionFitting = set(this.outCumDistFunc, value)
  val outSurvivalFunc = new BooleanParam(this, "outSurvivalFunc", "")
  def setOutSurvivalFunc(value: Boolean): ParametricDistributionFitting = set(this.outSurvivalFunc, value)
  val outHazardFunc = new BooleanParam(this, "outHazardFunc", "")
  def setOutHazardFunc(value: Boolean): ParametricDistributionFitting = set(this.outHazardFunc, value)
  val outRegressionPlot = new BooleanParam(this, "outRegressionPlot", "")
  def setOutRegressionPlot(value: Boolean): ParametricDistributionFitting = set(this.outRegressionPlot, value)
  val outMedianRankRegPlot = new BooleanParam(this, "outMedianRankRegPlot", "")
  def setOutMedianRankRegPlot(value: Boolean): ParametricDistributionFitting = set(this.outMedianRankRegPlot, value)
  val computeGoF = new BooleanParam(this, "computeGoF", "")
  def setComputeGoF(value: Boolean): ParametricDistributionFitting = set(this.computeGoF, value)
  val computeGroupComparison = new BooleanParam(this, "computeGroupComparison", "")
  def setComputeGroupComparison(value: Boolean): ParametricDistributionFitting = set(this.computeGroupComparison, value)
  /**
   * Integer limit on groups for comparison, stored with no validation, so zero or negative values
   * pass through.
   */
  val maxNumGroups4Comparison = new IntParam(this, "maxNumGroups4Comparison", "")
  def setMaxNumGroups4Comparison(value: Int): ParametricDistributionFitting = set(this.maxNumGroups4Comparison, value)
  /**
   * The four namePMML Params are free-form strings with no uniqueness check among them.
   */
  val namePMMLTime = new Param[String](this, "namePMMLTime", "")
  def setNamePMMLTime(value: String): ParametricDistributionFitting = set(this.namePMMLTime, value)
  val namePMMLSurvival = new Param[String](this, "namePMMLSurvival", "")
  def setNamePMMLSurvival(value: String): ParametricDistributionFitting = set(this.namePMMLSurvival, value)
  val namePMMLHazardRate = new Param[String](this, "namePMMLHazardRate", "")
  def setNamePMMLHazardRate(value: String): ParametricDistributionFitting = set(this.namePMMLHazardRate, value)
  val namePMMLCumHazard = new Param[String](this, "namePMMLCumHazard", "")
  def setNamePMMLCumHazard(value: String): ParametricDistributionFitting = set(this.namePMMLCumHazard, value)

  /**
   * Fixed identifiers returned for every instance, independent of any Param value.
   */
  protected def afModuleId: String = "lta"
  protected def afComponentId: String = "pdf"

  /**
   * Rebuilds with the same manager, then copies all current and extra Params. The uid is not
   * passed, so the copy gets a fresh random uid from the constructor default. This matters because
   * makeScorer uses this.uid as the input container key.
   */
  override def copy(extra: ParamMap): ParametricDistributionFitting = {
    new ParametricDistributionFitting(manager = this.manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The model reads its input from the container keyed by this estimator's uid, so it must be
   * built from the same estimator instance, with the same manager, that produced the container
   * state. runingMode and modelParamMap are stored unchanged.
   */
  def makeScorer(runingMode: Int, modelParamMap: ParamMap): ParametricDistributionFittingModel = {
    new ParametricDistributionFittingModel(manager = this.manager)
      .setInputContainerKeys(List(this.uid))
      .setRuningMode(runingMode)
      .setModelBuildingParamMap(modelParamMap)
  }

}

/**
 * The manager has no default here, unlike the estimator, so a model is always tied to an explicit
 * container state, normally the estimator's via makeScorer.
 */
case class ParametricDistributionFittingModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("param-dist-fit-score")
) extends ImpleSPSSModel[ParametricDistributionFittingModel]
  with Scorer[ParametricDistributionFittingModel]
  with HasCommonParams with HasRegressionParams with HasEnsembleParams {

  /**
   * Shares the manager and copies all Params, including the input container keys, running mode and
   * model-building ParamMap if they are Params, but assigns a new random uid.
   */
  override def copy(extra: ParamMap): ParametricDistributionFittingModel = {
    new ParametricDistributionFittingModel(manager = this.manager).setAllParams(extractParamMap(extra))
  }
}

/**
 * Companion used as the reader for saved models; it adds no apply, so construction needs an
 * explicit manager.
 */
object ParametricDistributionFittingModel extends SPSSDefaultReadable[ParametricDistributionFittingModel]
