/*
 * Declares a Spark ML estimator for non-parametric distribution fitting in survival analysis,
 * together with the model type it produces and a companion reader for each. Survival time, status,
 * group, strata, frequency and recurrent settings come from mixed-in traits. The estimator adds
 * its own algorithm, convergence, resampling, output and size-limit params. The estimator and
 * every model it builds share one ContainerStateManager, and makeScorer passes the model the
 * estimator's uid as its only input container key, the running mode it is given, and the param map
 * used for building.
 */
package com.ibm.spss.ml.survivalanalysis

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.survivalanalysis.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ParamsSpec
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

/**
 * Companion used for construction and loading; apply takes both constructor defaults, so each call
 * gets a new LocalContainerManager and a fresh uid.
 */
object NonParametricDistributionFitting extends SPSSDefaultReadable[NonParametricDistributionFitting] {
  def apply(): NonParametricDistributionFitting = new NonParametricDistributionFitting()
}

/**
 * Both constructor arguments have defaults, so a bare construction gets its own local manager and
 * a random uid prefixed with "npdf"; pass a shared manager explicitly when several components must
 * see the same containers.
 */
case class NonParametricDistributionFitting (
    override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("npdf")
  )
  extends ImpleSPSSEstimator[NonParametricDistributionFittingModel] with AFEstimator[NonParametricDistributionFittingModel]
    with ParamsSpec
    with HasSurvivalTimeField with HasStatusField with HasGroupFields with HasStrataFields with HasFreqField
    with HasRecurrent {

  /**
   * These two identifiers fill the abstract members required by the AFEstimator mixin; they are
   * plain constants and do not depend on any param value.
   */
  override protected def afModuleId: String = "lta"
  override protected def afComponentId: String = "npdf"

  /**
   * The copy gets a fresh uid and shares this instance's manager. Only
   * param values carry over, and values in extra override this instance's own.
   */
  override def copy(extra: ParamMap): NonParametricDistributionFitting = {
    val copied = NonParametricDistributionFitting(manager)
    copied.setAllParams(this.extractParamMap(extra))
    copied
  }

  /**
   * Builds the model on the same manager instance rather than a new one. Its single input
   * container key is this estimator's uid, so a copy, which gets a new uid, hands its models a
   * different key. The running mode and the model-building param map are passed through unchanged.
   */
  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap):
  NonParametricDistributionFittingModel = new NonParametricDistributionFittingModel(manager)
    .setInputContainerKeys(List(uid))
    .setRuningMode(runingMode)
    .setModelBuildingParamMap(modelParamMap)

  /*
   * Follow can only visible to Estimator(Builder), not for scoring
   */

  val algorithm: Param[String] = new Param[String](this, "algorithm", "")
  def setAlgorithm(value: String): NonParametricDistributionFitting = set(algorithm, value)

  val consecutiveEstimates: Param[String] = new Param[String](this, "consecutiveEstimates", "")
  def setConsecutiveEstimates(value: String): NonParametricDistributionFitting = set(consecutiveEstimates, value)

  val groupComparisonAdjustment: Param[String] = new Param[String](this, "groupComparisonAdjustment", "")
  def setGroupComparisonAdjustment(value: String): NonParametricDistributionFitting = set(groupComparisonAdjustment, value)

  val convergChangeType: Param[String] = new Param[String](this, "convergChangeType", "")
  def setConvergChangeType(value: String): NonParametricDistributionFitting = set(convergChangeType, value)

  /**
   * Redefines a member inherited from one of the mixed-in field traits and gives it an empty doc
   * string. No setter is declared for it in this class.
   */
  override val beginField: Param[String] = new Param[String](this, "beginField", "")

  /**
   * Holds explicit cutpoint values as an array of doubles, separate from numCutpoints, which holds
   * an integer count. This class does not check one against the other.
   */
  val binCutpoints: DoubleArrayParam = new DoubleArrayParam(this, "binCutpoints", "")
  def setBinCutpoints(value: Array[Double]): NonParametricDistributionFitting = set(binCutpoints, value)

  val numCutpoints: IntParam = new IntParam(this, "numCutpoints", "")
  def setNumCutpoints(value: Int): NonParametricDistributionFitting = set(numCutpoints, value)

  val maxTime: DoubleParam = new DoubleParam(this, "maxTime", "")
  def setMaxTime(value: Double): NonParametricDistributionFitting = set(maxTime, value)

  val timeStepLength: DoubleParam = new DoubleParam(this, "timeStepLength", "")
  def setTimeStepLength(value: Double): NonParametricDistributionFitting = set(timeStepLength, value)

  val sigLevel: DoubleParam = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): NonParametricDistributionFitting = set(sigLevel, value)

  /**
   * Like beginField, this override replaces an inherited param declaration, so its value is stored
   * under this class's param rather than the trait's original.
   */
  override val groupFields: StringArrayParam = new StringArrayParam(this, "groupFields", "")

  /**
   * Another inherited field param redeclared here without a setter in this class.
   */
  override val truncationField: Param[String] = new Param[String](this, "truncationField", "")

  val percentileList: DoubleArrayParam = new DoubleArrayParam(this, "percentileList", "")
  def setPercentileList(value: Array[Double]): NonParametricDistributionFitting = set(percentileList, value)

  val lagrangeMultiplierFactor: DoubleParam = new DoubleParam(this, "lagrangeMultiplierFactor", "")
  def setLagrangeMultiplierFactor(value: Double): NonParametricDistributionFitting = set(lagrangeMultiplierFactor, value)

  val logLikelihoodEpsilon: DoubleParam = new DoubleParam(this, "logLikelihoodEpsilon", "")
  def setLogLikelihoodEpsilon(value: Double): NonParametricDistributionFitting = set(logLikelihoodEpsilon, value)

  val parameterEpsilon: DoubleParam = new DoubleParam(this, "parameterEpsilon", "")
  def setParameterEpsilon(value: Double): NonParametricDistributionFitting = set(parameterEpsilon, value)

  val fenchelEpsilon: DoubleParam = new DoubleParam(this, "fenchelEpsilon", "")
  def setFenchelEpsilon(value: Double): NonParametricDistributionFitting = set(fenchelEpsilon, value)

  /**
   * Together with the epsilon params above and maxStepHalving and lineSearchEpsilon below, these
   * are plain numeric values. No range or sign check is made when they are set here, so a zero or
   * negative value is stored as given.
   */
  val maxIter: IntParam = new IntParam(this, "maxIter", "")
  def setMaxIter(value: Int): NonParametricDistributionFitting = set(maxIter, value)

  val fitAlgorithm: Param[String] = new Param[String](this, "fitAlgorithm", "")
  def setFitAlgorithm(value: String): NonParametricDistributionFitting = set(fitAlgorithm, value)

  /**
   * Takes an array of names rather than a single string, so more than one criterion can be stored
   * at once.
   */
  val convergCriterion: StringArrayParam = new StringArrayParam(this, "convergCriterion", "")
  def setConvergCriterion(value: Array[String]): NonParametricDistributionFitting = set(convergCriterion, value)

  val varianceEstimation: Param[String] = new Param[String](this, "varianceEstimation", "")
  def setVarianceEstimation(value: String): NonParametricDistributionFitting = set(varianceEstimation, value)

  val pairwiseComparison: BooleanParam = new BooleanParam(this, "pairwiseComparsion", "")
  def setPairwiseComparison(value: Boolean): NonParametricDistributionFitting = set(pairwiseComparison, value)

  /**
   * numResamples and sampleRate are stored independently. Nothing in this class ties them to
   * varianceEstimation or checks that the rate lies in any range.
   */
  val numResamples: IntParam = new IntParam(this, "numResamples", "")
  def setNumResamples(value: Int): NonParametricDistributionFitting = set(numResamples, value)

  val sampleRate: DoubleParam = new DoubleParam(this, "sampleRate", "")
  def setSampleRate(value: Double): NonParametricDistributionFitting = set(sampleRate, value)

  val maxStepHalving: IntParam = new IntParam(this, "maxStepHalving", "")
  def setMaxStepHalving(value: Int): NonParametricDistributionFitting = set(maxStepHalving, value)

  val lineSearchEpsilon: DoubleParam = new DoubleParam(this, "lineSearchEpsilon", "")
  def setLineSearchEpsilon(value: Double): NonParametricDistributionFitting = set(lineSearchEpsilon, value)

  val outMeanSurvivalTime: BooleanParam = new BooleanParam(this, "outMeanSurvivalTime", "")
  def setOutMeanSurvivalTime(value: Boolean): NonParametricDistributionFitting = set(outMeanSurvivalTime, value)

  val weightSpecified: BooleanParam = new BooleanParam(this, "weightSpecified", "")
  def setWeightSpecified(value: Boolean): NonParametricDistributionFitting = set(weightSpecified, value)

  val testType: Param[String] = new Param[String](this, "testType", "")
  def setTestType(value: String): NonParametricDistributionFitting = set(testType, value)

  val namePMMLTime: Param[String] = new Param[String](this, "namePMMLTime", "")
  def setNamePMMLTime(value: String): NonParametricDistributionFitting = set(namePMMLTime, value)

  /**
   * The maxNum params below are integer limits on the number of time points and intervals. They
   * are stored as given, with no default and no lower bound enforced in this class.
   */
  val maxNumFailureTimePoints: IntParam = new IntParam(this, "maxNumFailureTimePoints", "")
  def setMaxNumFailureTimePoints(value: Int): NonParametricDistributionFitting = set(maxNumFailureTimePoints, value)

  val maxNumTurnbullIntervals: IntParam = new IntParam(this, "maxNumTurnbullIntervals", "")
  def setMaxNumTurnbullIntervals(value: Int): NonParametricDistributionFitting = set(maxNumTurnbullIntervals, value)

  val maxNumObservedTimePoints: IntParam = new IntParam(this, "maxNumObservedTimePoints", "")
  def setMaxNumObservedTimePoints(value: Int): NonParametricDistributionFitting = set(maxNumObservedTimePoints, value)

  val maxNumDistinctIntervals: IntParam = new IntParam(this, "maxNumDistinctIntervals", "")
  def setMaxNumDistinctIntervals(value: Int): NonParametricDistributionFitting = set(maxNumDistinctIntervals, value)

  val maxNumRecurrentTimePoints: IntParam = new IntParam(this, "maxNumRecurrentTimePoints", "")
  def setMaxNumRecurrentTimePoints(value: Int): NonParametricDistributionFitting = set(maxNumRecurrentTimePoints, value)
}

/**
 * Unlike the estimator, the model has no default manager, so it must be built with one, as
 * makeScorer does by passing the estimator's own manager. Its params come from the common,
 * regression and Cox traits, not from the estimator's declarations above.
 */
case class NonParametricDistributionFittingModel (
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("npdf-score")
) extends ImpleSPSSModel[NonParametricDistributionFittingModel] with Scorer[NonParametricDistributionFittingModel]
  with HasCommonParams with HasRegressionParams with HasCoxParams {

  /**
   * Follows the same pattern as the estimator's copy: a fresh uid with the "npdf-score" prefix,
   * the same manager, and param values from extractParamMap, where entries in extra take
   * precedence.
   */
  override def copy(extra: ParamMap): NonParametricDistributionFittingModel = {
    val copied = NonParametricDistributionFittingModel(manager)
    copied.setAllParams(this.extractParamMap(extra))
    copied
  }
}

/**
 * Companion that lets saved models be read back through SPSSDefaultReadable.
 */
object NonParametricDistributionFittingModel extends SPSSDefaultReadable[NonParametricDistributionFittingModel]
