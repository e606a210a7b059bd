/*
 * Declares a Spark ML estimator for a support vector machine and the model type that scores with
 * it, both tied to one ContainerStateManager passed at construction. The estimator holds its
 * training settings as Spark Params, each set through a setter that returns the estimator so calls
 * can be chained. makeScorer builds a model on the same manager and sets its input container keys
 * to the estimator's uid, so the model reads what is stored under that key. The companion apply is
 * a shortcut that supplies a LocalContainerManager.
 */
package com.ibm.spss.ml.classificationandregression

import org.apache.spark.ml._
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common._

import org.apache.spark.ml.util._

object SupportVectorMachine {
   /**
    * Call the case-class constructor directly to supply a different ContainerStateManager.
    */
   def apply(): SupportVectorMachine = new SupportVectorMachine(LocalContainerManager())
}

/**
 * Support Vector Machine
 */
case class SupportVectorMachine(override val manager: ContainerStateManager)
  extends Estimator[SupportVectorMachineModel]
  with AFEstimator[SupportVectorMachineModel] 
   {
  /**
   * This is a val, so each instance, including each copy, draws its own random id made of the
   * prefix svm, an underscore and twelve hex characters; makeScorer uses this id as the model's
   * container key.
   */
  val uid: String = Identifiable.randomUID("svm")
  
  /**
   * The module id and the component id are both the literal svm.
   */
  protected def afModuleId = "svm" 
 
  protected def afComponentId = "svm"
  
  /**
   * Hands the new instance the same manager, then sets this estimator's param values, with entries
   * from extra taking precedence. Because the copy gets a fresh uid, its scorer reads a different
   * container key than this one's.
   */
  def copy(extra: ParamMap): SupportVectorMachine = {
     new SupportVectorMachine(manager).setAllParams(extractParamMap(extra))
  }
 
  // the scorer reads its input from the container stored under this estimator's uid
  protected def makeScorer = new SupportVectorMachineModel(manager).setInputContainerKeys(List(uid))   
  
  /**
   * The params here have empty docs and no defaults, so reading one that was never set makes
   * Spark's getOrDefault throw NoSuchElementException.
   */
  val targetField: Param[String] = new Param(this, "targetField", "")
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
     
  /**
   * Stored as an Int with no range check at this level.
   */
  val CILevel: IntParam = new IntParam(this, "CILevel", "")  
  def setCILevel(value: Int): SupportVectorMachine = set(CILevel, value)
  
  val ifExportsIterHistory: BooleanParam = new BooleanParam(this, "ifExportsIterHistory", "")  
  def setIfExportsIterHistory(value: Boolean): SupportVectorMachine = set(ifExportsIterHistory, value)
  
  val maxNumOfOuterIterations: IntParam = new IntParam(this, "maxNumOfOuterIterations", "")  
  def setMaxNumOfOuterIterations(value: Int): SupportVectorMachine = set(maxNumOfOuterIterations, value)
  
  val maxNumOfInnerIterations: IntParam = new IntParam(this, "maxNumOfInnerIterations", "")  
  def setMaxNumOfInnerIterations(value: Int): SupportVectorMachine = set(maxNumOfInnerIterations, value)
  
  val maxNumOfInnerIterations4LBFGS: IntParam = new IntParam(this, "maxNumOfInnerIterations4LBFGS", "")  
  def setMaxNumOfInnerIterations4LBFGS(value: Int): SupportVectorMachine = set(maxNumOfInnerIterations4LBFGS, value)
  
  val maxNumOfLineSearchIterations: IntParam = new IntParam(this, "maxNumOfLineSearchIterations", "")  
  def setMaxNumOfLineSearchIterations(value: Int): SupportVectorMachine = set(maxNumOfLineSearchIterations, value)
  
  val eta: DoubleParam = new DoubleParam(this, "eta", "")  
  def setEta(value: Double): SupportVectorMachine = set(eta, value)
  
  val randomseed: IntParam = new IntParam(this, "randomseed", "")  
  def setRandomseed(value: Int): SupportVectorMachine = set(randomseed, value)
  
  val threshold4LargeP: IntParam = new IntParam(this, "threshold4LargeP", "")  
  def setThreshold4LargeP(value: Int): SupportVectorMachine = set(threshold4LargeP, value)
  
  val compTolerance: DoubleParam = new DoubleParam(this, "compTolerance", "")
  def setCompTolerance(value: Double): SupportVectorMachine = set(compTolerance, value)
  
  val isDebug: BooleanParam = new BooleanParam(this, "isDebug", "") 
  def setIsDebug(value: Boolean): SupportVectorMachine = set(isDebug, value)   
  
  val isCachedRecords: BooleanParam = new BooleanParam(this, "isCachedRecords", "") 
  def setIsCachedRecords(value: Boolean): SupportVectorMachine = set(isCachedRecords, value)   

}

/**
 * Scoring for Support Vector Machine
 */
case class SupportVectorMachineModel(override val manager: ContainerStateManager) 
  extends Model[SupportVectorMachineModel]
  with Scorer[SupportVectorMachineModel] 
  {
  /**
   * Gets its own random id with the prefix svm-score, separate from the estimator's uid. The link
   * to training output is the input container keys that makeScorer sets, not this id.
   */
  val uid: String = Identifiable.randomUID("svm-score")
  
  /**
   * Keeps the shared manager and carries over this model's param values, with entries from extra
   * taking precedence; the copy draws a new uid.
   */
  def copy(extra: ParamMap): SupportVectorMachineModel = {
     new SupportVectorMachineModel(manager).setAllParams(extractParamMap(extra))
  }
}
