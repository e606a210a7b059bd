/*
 * Configures and creates a random-trees ensemble estimator and the model type it produces, both
 * backed by a container state manager. RandomTrees holds the training parameters as Spark ML
 * params and renames them through paramNameMap into the names the "srf" analytic component uses.
 * When it builds a scorer, it creates a RandomTreesModel that shares the same manager and takes
 * this estimator's uid as its only input container key, so the model is tied to the estimator that
 * produced it. The companion objects supply default reading of saved instances.
 */
package com.ibm.spss.ml.classificationandregression.ensemble

import scala.collection.immutable.Map
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCostsParam
import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCosts
import com.ibm.spss.ml.classificationandregression.ensemble.params.PriorProbabilityParam
import com.ibm.spss.ml.classificationandregression.ensemble.params.PriorProbability
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * Companion used for loading saved estimators; apply gives a new instance with a local container
 * manager and a random uid.
 */
object RandomTrees extends SPSSDefaultReadable[RandomTrees] {
  def apply(): RandomTrees = new RandomTrees()
}

/**
 * Both constructor arguments have defaults, so RandomTrees() works with a LocalContainerManager
 * and a uid prefixed "SRF"; pass a manager explicitly when the estimator and its model must share
 * state with other components.
 */
case class RandomTrees(
    override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("SRF"))
    extends ImpleSPSSEstimator[RandomTreesModel] with AFEstimator[RandomTreesModel]
    with HasTargetField with HasInputFieldList with HasFreqField with HasAnalysisWeightField {

  // Maps this estimator's parameter names to the names the analytic component expects
  override protected val paramNameMap = Map(
    "absMinSupport" -> "thresholdOfMinimalSupportOfCandidateNodes",
    "missingThreshold" -> "missingValueThreshold",
    "absMinNodeSize" -> "minChildNodeSize",
    "catCountThreshold" -> "categoryCountThreshold",
    "freqField" -> "frequencyWeightField",
    "sampleRate" -> "sizeOfSample",
    "maxNumNodes" -> "maxNodesNumber",
    "maxNumRules" -> "numberOfTopInterestingRules",
    "priorProbability" -> "priorityProbability",
    "numSelectedFields" -> "numberOfVariables",
    "numBins" -> "numberOfBins",
    "accTrials" -> "accuracyTrails",
    "weightedFieldSelection" -> "selectVariablesByWeightedSampling",
    "pctMinSupport" -> "percentageOfMinimalSupportOfCandicates",
    "absCVThreshold" -> "coefficientThreshold",
    "maxRuleDepth" -> "maxDepthOfInterestingRules",
    "useAccStopRule" -> "useStopRuleForAccuracry",
    "pctMinNodeSize" -> "percentageOfChildNodeSize",
    "minSupportType" -> "minimalSupportOfCandicatesBy",
    "analysisWeightField" -> "regressionWeightField",
    "accTol" -> "accuracyLimit",
    "interestingRuleEnable" -> "isInterestingRules",
    "usePctMinNodeSize" -> "usePercentageOfChildNodeSize",
    "numTrees" -> "numberOfBaseModels",
    "catMajorityThreshold" -> "categoryMajorityThreshold",
    "misclassificationCosts" -> "missingClassifingCost")

  /**
   * The module and component ids are both "srf" and select the analytic component these parameters
   * are sent to.
   */
  protected def afModuleId: String = "srf"
  protected def afComponentId: String = "srf"

  /**
   * Builds a new estimator on the same manager but with a freshly generated uid, since the uid is
   * left at its default; set values and those in extra are merged by extractParamMap, with extra
   * taking precedence.
   */
  def copy(extra: ParamMap): RandomTrees =
    new RandomTrees(manager).setAllParams(extractParamMap(extra))

  /**
   * Called with the running mode and the parameter map used for building; the resulting model gets
   * List(uid) as its input keys, so a copy made through copy above would produce a model keyed by
   * the copy's new uid.
   */
  protected def makeScorer(
    runingMode: Int,
    modelParamMap: ParamMap): RandomTreesModel = {
    // The model is created on this estimator's manager, not a new one, so both read and write
    // through the same container state.
    new RandomTreesModel(manager).setInputContainerKeys(List(uid))
      .setRuningMode(runingMode).setModelBuildingParamMap(modelParamMap)
  }

  /**
   * Each param below has an empty doc string and no default set here, and each setter returns this
   * estimator so calls can be chained.
   */
  val missingThreshold = new DoubleParam(this, "missingThreshold", "")
  def setMissingThreshold(value: Double): RandomTrees = set(missingThreshold, value)

  val catMajorityThreshold = new DoubleParam(this, "catMajorityThreshold", "")
  def setCatMajorityThreshold(value: Double): RandomTrees = set(catMajorityThreshold, value)

  val catCountThreshold = new IntParam(this, "catCountThreshold", "")
  def setCatCountThreshold(value: Int): RandomTrees = set(catCountThreshold, value)

  val absCVThreshold = new DoubleParam(this, "absCVThreshold", "")
  def setAbsCVThreshold(value: Double): RandomTrees = set(absCVThreshold, value)

  /**
   * randomSeed has no entry in paramNameMap, so it keeps this name; the same holds for
   * handleImbalanceData, maxTreeDepth and predictorContribution.
   */
  val randomSeed = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): RandomTrees = set(randomSeed, value)

  val numTrees = new IntParam(this, "numTrees", "")
  def setNumTrees(value: Int): RandomTrees = set(numTrees, value)

  /**
   * Renamed to sizeOfSample through paramNameMap.
   */
  val sampleRate = new DoubleParam(this, "sampleRate", "")
  def setSampleRate(value: Double): RandomTrees = set(sampleRate, value)

  val handleImbalanceData = new BooleanParam(this, "handleImbalanceData", "")
  def setHandleImbalanceData(value: Boolean): RandomTrees = set(handleImbalanceData, value)

  val numSelectedFields = new IntParam(this, "numSelectedFields", "")
  def setNumSelectedFields(value: Int): RandomTrees = set(numSelectedFields, value)

  val weightedFieldSelection = new BooleanParam(this, "weightedFieldSelection", "")
  def setWeightedFieldSelection(value: Boolean): RandomTrees = set(weightedFieldSelection, value)

  val numBins = new IntParam(this, "numBins", "")
  def setNumBins(value: Int): RandomTrees = set(numBins, value)

  val useAccStopRule = new BooleanParam(this, "useAccStopRule", "")
  def setUseAccStopRule(value: Boolean): RandomTrees = set(useAccStopRule, value)

  val maxTreeDepth = new IntParam(this, "maxTreeDepth", "")
  def setMaxTreeDepth(value: Int): RandomTrees = set(maxTreeDepth, value)

  /**
   * usePctMinNodeSize chooses between the two node-size limits that follow: absMinNodeSize is an
   * integer count and pctMinNodeSize a double percentage, renamed to minChildNodeSize and
   * percentageOfChildNodeSize respectively.
   */
  val usePctMinNodeSize = new BooleanParam(this, "usePctMinNodeSize", "")
  def setUsePctMinNodeSize(value: Boolean): RandomTrees = set(usePctMinNodeSize, value)

  val absMinNodeSize = new IntParam(this, "absMinNodeSize", "")
  def setAbsMinNodeSize(value: Int): RandomTrees = set(absMinNodeSize, value)

  val pctMinNodeSize = new DoubleParam(this, "pctMinNodeSize", "")
  def setPctMinNodeSize(value: Double): RandomTrees = set(pctMinNodeSize, value)

  val accTol = new DoubleParam(this, "accTol", "")
  def setAccTol(value: Double): RandomTrees = set(accTol, value)

  val accTrials = new IntParam(this, "accTrials", "")
  def setAccTrials(value: Int): RandomTrees = set(accTrials, value)

  val maxNumNodes = new IntParam(this, "maxNumNodes", "")
  def setMaxNumNodes(value: Int): RandomTrees = set(maxNumNodes, value)

  /**
   * Takes a list of MisclassificationCosts entries through a custom param type, and is renamed to
   * missingClassifingCost for the component.
   */
  val misclassificationCosts = new MisclassificationCostsParam(this, "misclassificationCosts", "")
  def setMisclassificationCosts(value: List[MisclassificationCosts]): RandomTrees = set(misclassificationCosts, value)

  /**
   * Takes a list of PriorProbability entries and is renamed to priorityProbability.
   */
  val priorProbability = new PriorProbabilityParam(this, "priorProbability", "")
  def setPriorProbability(value: List[PriorProbability]): RandomTrees = set(priorProbability, value)

  val predictorContribution = new BooleanParam(this, "predictorContribution", "")
  def setPredictorContribution(value: Boolean): RandomTrees = set(predictorContribution, value)

  /**
   * minSupportType is a free-form string; pctMinSupport and absMinSupport give the percentage and
   * absolute forms of minimal support.
   */
  val minSupportType = new Param[String](this, "minSupportType", "")
  def setMinSupportType(value: String): RandomTrees = set(minSupportType, value)

  val pctMinSupport = new DoubleParam(this, "pctMinSupport", "")
  def setPctMinSupport(value: Double): RandomTrees = set(pctMinSupport, value)

  val absMinSupport = new IntParam(this, "absMinSupport", "")
  def setAbsMinSupport(value: Int): RandomTrees = set(absMinSupport, value)

  val maxNumRules = new IntParam(this, "maxNumRules", "")
  def setMaxNumRules(value: Int): RandomTrees = set(maxNumRules, value)

  val interestingRuleEnable = new BooleanParam(this, "interestingRuleEnable", "")
  def setInterestingRuleEnable(value: Boolean): RandomTrees = set(interestingRuleEnable, value)

  val maxRuleDepth = new IntParam(this, "maxRuleDepth", "")
  def setMaxRuleDepth(value: Int): RandomTrees = set(maxRuleDepth, value)

}

/**
 * Has no default manager, so it must be built with one, normally by makeScorer; its uid is
 * prefixed "srf-score". Its params come from the mixed-in traits rather than from fields declared
 * here.
 */
case class RandomTreesModel(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("srf-score"))
    extends ImpleSPSSModel[RandomTreesModel] with Scorer[RandomTreesModel]
    with HasCommonParams with HasCategoricalParams with HasRegressionParams
    with HasEnsembleParams with HasRandomTreeParams with HasPredictionCol {

  /**
   * As with the estimator, the copy shares the manager but receives a new random uid.
   */
  def copy(extra: ParamMap): RandomTreesModel =
    new RandomTreesModel(manager).setAllParams(extractParamMap(extra))

}

/**
 * Companion that provides default reading of saved models.
 */
object RandomTreesModel extends SPSSDefaultReadable[RandomTreesModel]
