/*
 * Declares a Spark ML estimator for support vector machine training and the model type it
 * produces, both bound to one ContainerStateManager. The estimator holds the training settings as
 * Spark params, each with a fluent setter that returns the estimator so calls can be chained. The
 * model is built in makeScorer with the same manager and is keyed to the estimator's uid, which is
 * how the two share state. Neither class sets default values for any param.
 */
package com.ibm.spss.ml.prediction

import com.ibm.spss.ml.common._
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.param.{BooleanParam, DoubleParam, IntParam, ParamMap}
import org.apache.spark.ml.param.{Param, StringArrayParam}
import org.apache.spark.ml.util.Identifiable

object SupportVectorMachine {
  /**
   * Each call builds a new LocalContainerManager, so estimators made here never share container
   * state with one another.
   */
  def apply(): SupportVectorMachine = new SupportVectorMachine(LocalContainerManager())
}

// uid is defined early so that the params created by the mixed-in traits get a valid parent
case class SupportVectorMachine(override val manager: ContainerStateManager)
  extends {
    val uid: String = Identifiable.randomUID("svm")
  } with Estimator[SupportVectorMachineModel] with AFEstimator[SupportVectorMachineModel] {

  /**
   * Both identifiers are the same fixed string; they are required by AFEstimator, whose use of
   * them is not shown here.
   */
  protected def afModuleId: String = "svm"
  protected def afComponentId: String = "svm"

  /**
   * The new instance keeps the same manager but runs the early initializer again, so it gets a
   * fresh random uid. Params set on this estimator are copied over, and any entries in extra take
   * precedence over them.
   */
  def copy(extra: ParamMap): SupportVectorMachine = {
    new SupportVectorMachine(manager)
      .setAllParams(extractParamMap(extra))
  }

  /**
   * The model uses the same manager and lists this estimator's uid as its only input container
   * key. This is the link that lets the model find the state the estimator stored under its uid. A
   * copied estimator has a different uid, so its scorer looks up a different key.
   */
  protected def makeScorer: SupportVectorMachineModel =
    new SupportVectorMachineModel(manager)
      .setInputContainerKeys(List(uid))

  // regular parameters
  val targetField: Param[String] = new Param(this, "targetField", "")
  /**
   * Every setter in this class follows this pattern: it stores the value through Spark's set and
   * returns this, so calls can be chained, e.g.
   * SupportVectorMachine().setTargetField("y").setLambda(0.1).
   */
  def setTargetField(value: String): SupportVectorMachine = set(targetField, value)

  val frequencyWeightField: Param[String] = new Param(this, "frequencyWeightField", "")
  def setFrequencyWeightField(value: String): SupportVectorMachine = set(frequencyWeightField, value)

  val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): SupportVectorMachine = set(inputFieldList, value)

  val factorSortOrder: Param[String] = new Param(this, "factorSortOrder", "")
  def setFactorSortOrder(value: String): SupportVectorMachine = set(factorSortOrder, value)

  val intercept: BooleanParam = new BooleanParam(this, "intercept", "")
  def setIntercept(value: Boolean): SupportVectorMachine = set(intercept, value)

  val penaltyFunction: Param[String] = new Param(this, "penaltyFunction", "")
  def setPenaltyFunction(value: String): SupportVectorMachine = set(penaltyFunction, value)

  val lambda: DoubleParam = new DoubleParam(this, "lambda", "")
  def setLambda(value: Double): SupportVectorMachine = set(lambda, value)

  val epsilon: DoubleParam = new DoubleParam(this, "epsilon", "")
  def setEpsilon(value: Double): SupportVectorMachine = set(epsilon, value)

  val listwiseDelete: BooleanParam = new BooleanParam(this, "listwiseDelete", "")
  def setListwiseDelete(value: Boolean): SupportVectorMachine = set(listwiseDelete, value)

  val CILevel: IntParam = new IntParam(this, "CILevel", "")
  def setCILevel(value: Int): SupportVectorMachine = set(CILevel, value)

  // Algorithm Criteria
  val ifExportsIterHistory: BooleanParam = new BooleanParam(this, "ifExportsIterHistory", "")
  def setIfExportsIterHistory(value: Boolean): SupportVectorMachine = set(ifExportsIterHistory, value)

  val maxNumOfOuterIterations: IntParam = new IntParam(this, "maxNumOfOuterIterations", "")
  def setMaxNumOfOuterIterations(value: Int): SupportVectorMachine = set(maxNumOfOuterIterations, value)

  val maxNumOfInnerIterations: IntParam = new IntParam(this, "maxNumOfInnerIterations", "")
  def setMaxNumOfInnerIterations(value: Int): SupportVectorMachine = set(maxNumOfInnerIterations, value)

  val maxNumOfInnerIterations4LBFGS: IntParam = new IntParam(this, "maxNumOfInnerIterations4LBFGS", "")
  def setMaxNumOfInnerIterations4LBFGS(value: Int): SupportVectorMachine  = set(maxNumOfInnerIterations4LBFGS, value)

  val maxNumOfLineSearchIterations: IntParam = new IntParam(this, "maxNumOfLineSearchIterations", "")
  def setMaxNumOfLineSearchIterations(value: Int): SupportVectorMachine = set(maxNumOfLineSearchIterations, value)

  val eta: DoubleParam = new DoubleParam(this, "eta", "")
  def setEta(value: Double): SupportVectorMachine = set(eta, value)

  // Advanced parameters
  val randomseed: IntParam = new IntParam(this, "randomseed", "")
  def setRandomseed(value: Int): SupportVectorMachine  = set(randomseed, value)

  val threshold4LargeP: IntParam = new IntParam(this, "threshold4LargeP", "")
  def setThreshold4LargeP(value: Int): SupportVectorMachine = set(threshold4LargeP, value)

  val compTolerance: DoubleParam = new DoubleParam(this, "compTolerance", "")
  def setCompTolerance(value: Double): SupportVectorMachine = set(compTolerance, value)

  val isDebug: BooleanParam = new BooleanParam(this, "isDebug", "")
  def setIsDebug(value: Boolean): SupportVectorMachine = set(isDebug, value)

  val isCachedRecords: BooleanParam = new BooleanParam(this, "isCachedRecords", "")
  def setIsCachedRecords(value: Boolean): SupportVectorMachine = set(isCachedRecords, value)

}

// uid is defined early so that the params created by the mixed-in traits get a valid parent
case class SupportVectorMachineModel(override val manager: ContainerStateManager)
  extends {
    /**
     * The prefix "svm-score" keeps model uids apart from estimator uids, which use "svm". A new
     * random suffix is drawn each time an instance is created.
     */
    val uid: String = Identifiable.randomUID("svm-score")
  } with Model[SupportVectorMachineModel] with Scorer[SupportVectorMachineModel] {

  /**
   * The copy keeps the same manager and param values, except those overridden by extra, but it
   * gets a new uid. Its input container keys carry over only as part of the copied params.
   */
  def copy(extra: ParamMap): SupportVectorMachineModel = {
    new SupportVectorMachineModel(manager)
      .setAllParams(extractParamMap(extra))
  }
}
