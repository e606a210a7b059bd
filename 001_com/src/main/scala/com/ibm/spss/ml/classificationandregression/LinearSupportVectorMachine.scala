/*
 * Sets up a linear support vector machine as a Spark ML estimator and the model it produces, both
 * tied to a ContainerStateManager. The estimator holds the fitting options as Spark params, each
 * with a chainable setter. It names its module and component "svm" and uses paramNameMap to pair
 * some local param names with other names. makeScorer builds the scoring model on the same
 * manager, keyed by the estimator's uid, and passes on the running mode and the model-building
 * param map. The companion objects supply default readers, and the estimator's companion also has
 * a no-argument constructor.
 */
package com.ibm.spss.ml.classificationandregression

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

/**
 * apply() uses the case class defaults: a fresh LocalContainerManager and a random uid with the
 * "svm" prefix.
 */
object LinearSupportVectorMachine extends SPSSDefaultReadable[LinearSupportVectorMachine]{
  def apply(): LinearSupportVectorMachine = new LinearSupportVectorMachine()
}

/**
 * Linear Support Vector Machine: fit model
 */
case class LinearSupportVectorMachine(override val manager: ContainerStateManager = LocalContainerManager(),
                                      override val uid: String = Identifiable.randomUID("svm"))
  extends ImpleSPSSEstimator[LinearSupportVectorMachineModel]
    with AFEstimator[LinearSupportVectorMachineModel]
    with HasFreqField with HasTargetField with HasInputFieldList {

  /**
   * The new estimator shares this manager but gets a newly generated uid, because only manager is
   * passed. It takes this instance's param values merged with extra, and values in extra win.
   */
  override def copy(extra: ParamMap): LinearSupportVectorMachine = {
    LinearSupportVectorMachine(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The module id and the component id below are both the literal "svm".
   */
  protected def afModuleId: String = "svm"

  protected def afComponentId: String = "svm"

  /**
   * The scorer's only input container key is this estimator's uid, which links the model to
   * whatever is stored under that key by this estimator's fit.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): LinearSupportVectorMachineModel =
    LinearSupportVectorMachineModel(manager).setInputContainerKeys(List(uid))
      .setRuningMode(runingMode)
      .setModelBuildingParamMap(modelParamMap)

  /**
   * The keys are this class's own param names, for example "paramLambda" is paired with "lambda"
   * and "freqField" with "frequencyWeightField".
   */
  override protected val paramNameMap: Map[String, String] =
    Map("freqField" -> "frequencyWeightField",
      "outIterHistory" -> "ifExportsIterHistory",
      "maxOuterIter" -> "maxNumOfOuterIterations",
      "maxInnerIter" -> "maxNumOfInnerIterations",
      "maxInnerIter4LBFGS" -> "maxNumOfInnerIterations4LBFGS",
      "maxLineSearchIter" -> "maxNumOfLineSearchIterations",
      "cacheRecords" -> "isCachedRecords",
      "paramLambda" -> "lambda")

  // --- SVM parameters
  val factorSortOrder: Param[String] = new Param(this, "factorSortOrder", "")
  /**
   * These params have empty doc strings and no defaults set here.
   */
  val intercept: BooleanParam = new BooleanParam(this, "intercept", "")
  val penaltyFunction: Param[String] = new Param(this, "penaltyFunction", "")
  val paramLambda: DoubleParam = new DoubleParam(this, "paramLambda", "")
  val epsilon: DoubleParam = new DoubleParam(this, "epsilon", "")
  val listwiseDelete: BooleanParam = new BooleanParam(this, "listwiseDelete", "")
  val CILevel: IntParam = new IntParam(this, "CILevel", "")
  val outIterHistory: BooleanParam = new BooleanParam(this, "outIterHistory", "")
  val maxOuterIter: IntParam = new IntParam(this, "maxOuterIter", "")
  val maxInnerIter: IntParam = new IntParam(this, "maxInnerIter", "")
  val maxInnerIter4LBFGS: IntParam = new IntParam(this, "maxInnerIter4LBFGS", "")
  val maxLineSearchIter: IntParam = new IntParam(this, "maxLineSearchIter", "")
  val cacheRecords: BooleanParam = new BooleanParam(this, "cacheRecords", "")

  // --- end of SVM parameters

  def setFactorSortOrder(value: String): LinearSupportVectorMachine = set(factorSortOrder, value)

  /**
   * Each setter returns this estimator, so configuration calls can be chained.
   */
  def setIntercept(value: Boolean): LinearSupportVectorMachine = set(intercept, value)

  def setPenaltyFunction(value: String): LinearSupportVectorMachine = set(penaltyFunction, value)

  def setParamLambda(value: Double): LinearSupportVectorMachine = set(paramLambda, value)

  def setEpsilon(value: Double): LinearSupportVectorMachine = set(epsilon, value)

  def setListwiseDelete(value: Boolean): LinearSupportVectorMachine = set(listwiseDelete, value)

  def setCILevel(value: Int): LinearSupportVectorMachine = set(CILevel, value)

  def setOutIterHistory(value: Boolean): LinearSupportVectorMachine = set(outIterHistory, value)

  def setMaxOuterIter(value: Int): LinearSupportVectorMachine = set(maxOuterIter, value)

  def setMaxInnerIter(value: Int): LinearSupportVectorMachine = set(maxInnerIter, value)

  def setMaxInnerIter4LBFGS(value: Int): LinearSupportVectorMachine = set(maxInnerIter4LBFGS, value)

  def setMaxLineSearchIter(value: Int): LinearSupportVectorMachine = set(maxLineSearchIter, value)

  def setCacheRecords(value: Boolean): LinearSupportVectorMachine = set(cacheRecords, value)

}

/**
 * Linear Support Vector Machine: scoring model
 */
case class LinearSupportVectorMachineModel(override val manager: ContainerStateManager,
                                           override val uid: String = Identifiable.randomUID("svm-score"))
  extends ImpleSPSSModel[LinearSupportVectorMachineModel]
    with Scorer[LinearSupportVectorMachineModel]
    with HasCommonParams with HasCategoricalParams with HasRegressionParams with HasPredictionCol {

  /**
   * The copy keeps the manager but gets a fresh uid with the "svm-score" prefix, then takes the
   * merged param values with extra taking precedence.
   */
  override def copy(extra: ParamMap): LinearSupportVectorMachineModel = {
    LinearSupportVectorMachineModel(manager).setAllParams(extractParamMap(extra))
  }

}

/**
 * Gives the scoring model a default reader. Unlike the estimator's companion, it has no
 * no-argument apply, because the model requires a manager.
 */
object LinearSupportVectorMachineModel extends SPSSDefaultReadable[LinearSupportVectorMachineModel]
