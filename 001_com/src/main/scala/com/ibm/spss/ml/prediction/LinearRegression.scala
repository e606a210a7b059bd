/*
 * Configures and builds a linear regression estimator for Spark ML pipelines. Training is not
 * written here: it comes from the mixed-in AFEstimator and ParamsSpec traits. This class supplies
 * the module and component ids and a scorer factory to them. It also declares the many Spark
 * Params that callers set through chained setters. LinearRegressionModel is the scorer, and it
 * gets the same ContainerStateManager as the estimator. It reads its input from the container
 * keyed by the estimator's uid, so the estimator and its scorer are linked only through that
 * shared manager and key.
 */
package com.ibm.spss.ml.prediction

import org.apache.spark.ml.{Estimator,Model}
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._

import com.ibm.spss.ml
import ml.common._
import com.ibm.spss.utils.ParamsSpec

/**
 * The LinearRegression algorithm trains a linear model, which can be 
 * used for prediction.
 */
case class LinearRegression (override val manager:ContainerStateManager) 
  extends {
    // initialized before the traits so that their params see the uid
    val uid = Identifiable.randomUID("linear")
  } with Estimator[LinearRegressionModel] 
  with AFEstimator[LinearRegressionModel]
  with ParamsSpec {
  
  /**
   * Both ids are the same "linear" value. They are the hooks the AFEstimator trait requires, and
   * changing them alters which module and component the trait is pointed at.
   */
  protected def afModuleId = "linear"
  protected def afComponentId = "linear"
  
  /**
   * Builds a fresh instance on the same manager and copies onto it the merged param map. Defaults,
   * then explicitly set values, then extra, with extra winning on conflicts. The copy gets its own
   * random uid from the early initializer, so a scorer made from the copy keys its input container
   * differently from one made from this instance.
   */
  def copy(extra: ParamMap):LinearRegression = {
    new LinearRegression(manager).setAllParams(extractParamMap(extra))
  }
  
  /**
   * Passes the shared manager rather than a new one, because the scorer finds the trained state
   * through it. Its input container key list holds exactly one entry, this estimator's uid, so it
   * reads what was stored under that key. The four flags switch on every output the scorer
   * exposes: container, input data, prediction and all.
   */
  protected def makeScorer: LinearRegressionModel = {
    new LinearRegressionModel(manager)
      .setIsOutputContainer(true)
      .setIsOutputInputData(true)
      .setIsPrediction(true)
      .setIsOutputAll(true)
      .setInputContainerKeys(List[String](uid))
  }
  
  /**
   * Every param below is passed an empty doc string, and none declares a default in this class.
   * Each uses Spark's three-argument constructor, whose validator accepts any value.
   */
  val intercept = new BooleanParam(this, "intercept", "")
  def setIntercept(value: Boolean): LinearRegression = set(intercept, value)
  
  /**
   * Each param's name string equals its val name. Spark's lookup of a param by name and its
   * reflective listing of params both depend on that match, so rename the two together. Every
   * setter returns this instance so calls can be chained.
   */
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): LinearRegression = set(inputFieldList, value)
    
  /**
   * The String-typed options such as this one, varSelectionMethod, contrastType and the
   * effect-size types are free text. A misspelled option is stored without complaint when set.
   */
  val targetField = new Param[String](this, "targetField", "")
  def setTargetField(value: String): LinearRegression = set(targetField, value)
  
  val regressionWeightField = new Param[String](this, "regressionWeightField", "")
  def setRegressionWeightField(value: String): LinearRegression = set(regressionWeightField, value)
  
  val frequencyWeightField = new Param[String](this, "frequencyWeightField", "")
  def setFrequencyWeightField(value: String): LinearRegression = set(frequencyWeightField, value)
  
  val recordIDFieldList = new StringArrayParam(this, "recordIDFieldList", "")
  def setRecordIDFieldList(value: Array[String]): LinearRegression = set(recordIDFieldList, value)
  
  val turnOnFactorSortOrder = new BooleanParam(this, "turnOnFactorSortOrder", "")
  def setTurnOnFactorSortOrder(value: Boolean): LinearRegression = set(turnOnFactorSortOrder, value)
    
  val factorSortOrder = new Param[String](this, "factorSortOrder", "")
  def setFactorSortOrder(value: String): LinearRegression = set(factorSortOrder, value)
  
  val detectTwoWayInteraction = new BooleanParam(this, "detectTwoWayInteraction", "")
  def setDetectTwoWayInteraction(value: Boolean): LinearRegression = set(detectTwoWayInteraction, value)
  
  /**
   * Numeric params like this tolerance, the iteration counts and the limits further down take any
   * value, negative or zero included, because no range validator is attached.
   */
  val detectInteractionTolerance = new DoubleParam(this, "detectInteractionTolerance", "")
  def setDetectInteractionTolerance(value: Double): LinearRegression = set(detectInteractionTolerance, value)
  
  val detectInteractionMaxIter = new IntParam(this, "detectInteractionMaxIter", "")
  def setDetectInteractionMaxIter(value: Int): LinearRegression = set(detectInteractionMaxIter, value)
  
  val detectInteractionSig = new DoubleParam(this, "detectInteractionSig", "")
  def setDetectInteractionSig(value: Double): LinearRegression = set(detectInteractionSig, value)
  
  val maxParamsAllEffects = new IntParam(this, "maxParamsAllEffects", "")
  def setMaxParamsAllEffects(value: Int): LinearRegression = set(maxParamsAllEffects, value)
  
  val m1InteractionEffects = new IntParam(this, "m1InteractionEffects", "")
  def setM1InteractionEffects(value: Int): LinearRegression = set(m1InteractionEffects, value)
  
  val m2SelectedMainEffects = new IntParam(this, "m2SelectedMainEffects", "")
  def setM2SelectedMainEffects(value: Int): LinearRegression = set(m2SelectedMainEffects, value)
   
  /**
   * Stored as an IntParam, so a seed must fit in 32 bits; a wider Long seed cannot be set here.
   */
  val randomSeed = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): LinearRegression = set(randomSeed, value)
  
  val isUseContextRandomSeed = new BooleanParam(this, "isUseContextRandomSeed", "")
  def setIsUseContextRandomSeed(value: Boolean): LinearRegression = set(isUseContextRandomSeed, value)
  
  val isPrecisionPartition = new BooleanParam(this, "isPrecisionPartition", "")
  def setIsPrecisionPartition(value: Boolean): LinearRegression = set(isPrecisionPartition, value)
   
  val varSelectionMethod = new Param[String](this, "varSelectionMethod", "")
  def setVarSelectionMethod(value: String): LinearRegression = set(varSelectionMethod, value)
  
  val criteriaForBestSubsets = new Param[String](this, "criteriaForBestSubsets", "")
  def setCriteriaForBestSubsets(value: String): LinearRegression = set(criteriaForBestSubsets, value)
  
  val criteriaForForwardStepwise = new Param[String](this, "criteriaForForwardStepwise", "")
  def setCriteriaForForwardStepwise(value: String): LinearRegression = set(criteriaForForwardStepwise, value)
  
  val forwardStepwiseRule = new Param[String](this, "forwardStepwiseRule", "")
  def setForwardStepwiseRule(value: String): LinearRegression = set(forwardStepwiseRule, value)
  
  /**
   * PIn and POut keep their capitalised names in both the val and the param name string. Setting
   * them by name in a ParamMap or pipeline must use that exact case.
   */
  val PIn = new DoubleParam(this, "PIn", "")
  def setPIn(value: Double): LinearRegression = set(PIn, value)
  
  val POut = new DoubleParam(this, "POut", "")
  def setPOut(value: Double): LinearRegression = set(POut, value)
  
  val effectEntryTolerance = new DoubleParam(this, "effectEntryTolerance", "")
  def setEffectEntryTolerance(value: Double): LinearRegression = set(effectEntryTolerance, value)
  
  val useCustomMaxSteps = new BooleanParam(this, "useCustomMaxSteps", "")
  def setUseCustomMaxSteps(value: Boolean): LinearRegression = set(useCustomMaxSteps, value)
  
  val maxSteps = new IntParam(this, "maxSteps", "")
  def setMaxSteps(value: Int): LinearRegression = set(maxSteps, value)
  
  val useCustomMaxEffects = new BooleanParam(this, "useCustomMaxEffects", "")
  def setUseCustomMaxEffects(value: Boolean): LinearRegression = set(useCustomMaxEffects, value)
  
  val maxEffects = new IntParam(this, "maxEffects", "")
  def setMaxEffects(value: Int): LinearRegression = set(maxEffects, value)
  
  val maxEffectsForAllPossibleSubset = new IntParam(this, "maxEffectsForAllPossibleSubset", "")
  def setMaxEffectsForAllPossibleSubset(value: Int): LinearRegression = set(maxEffectsForAllPossibleSubset, value)
  
  val maxMappersForBestSubsets = new IntParam(this, "maxMappersForBestSubsets", "")
  def setMaxMappersForBestSubsets(value: Int): LinearRegression = set(maxMappersForBestSubsets, value)
  
  val numOfModelsToExport = new IntParam(this, "numOfModelsToExport", "")
  def setNumOfModelsToExport(value: Int): LinearRegression = set(numOfModelsToExport, value)
  
  /**
   * CIn follows the same capitalisation rule as PIn and POut, so lookup by name must match it
   * exactly.
   */
  val CIn = new DoubleParam(this, "CIn", "")
  def setCIn(value: Double): LinearRegression = set(CIn, value)
  
  val sigLevel = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): LinearRegression = set(sigLevel, value)
  
  val homoTest = new BooleanParam(this, "homoTest", "")
  def setHomoTest(value: Boolean): LinearRegression = set(homoTest, value)
  
  val contrastType = new Param[String](this, "contrastType", "")
  def setContrastType(value: String): LinearRegression = set(contrastType, value)
  
  val pAdjustment = new Param[String](this, "pAdjustment", "")
  def setPAdjustment(value: String): LinearRegression = set(pAdjustment, value)
  
  val robustEstimator = new Param[String](this, "robustEstimator", "")
  def setRobustEstimator(value: String): LinearRegression = set(robustEstimator, value)
  
  val effectSizeTypeForModelEffects = new Param[String](this, "effectSizeTypeForModelEffects", "")
  def setEffectSizeTypeForModelEffects(value: String): LinearRegression = set(effectSizeTypeForModelEffects, value)
  
  val effectSizeTypeForCoefficients = new Param[String](this, "effectSizeTypeForCoefficients", "")
  def setEffectSizeTypeForCoefficients(value: String): LinearRegression = set(effectSizeTypeForCoefficients, value)
  
  val computeTypeIII = new BooleanParam(this, "computeTypeIII", "")
  def setComputeTypeIII(value: Boolean): LinearRegression = set(computeTypeIII, value)
  
  val modelEffectsTestThreshold = new IntParam(this, "modelEffectsTestThreshold", "")
  def setModelEffectsTestThreshold(value: Int): LinearRegression = set(modelEffectsTestThreshold, value)
  
  val detectUnusualCategory = new BooleanParam(this, "detectUnusualCategory", "")
  def setDetectUnusualCategory(value: Boolean): LinearRegression = set(detectUnusualCategory, value)
  
  val detectInfluentialOutlier = new BooleanParam(this, "detectInfluentialOutlier", "")
  def setDetectInfluentialOutlier(value: Boolean): LinearRegression = set(detectInfluentialOutlier, value)
  
  val diagnosticPlots = new BooleanParam(this, "diagnosticPlots", "")
  def setDiagnosticPlots(value: Boolean): LinearRegression = set(diagnosticPlots, value)
  
  val calculateCookDistance = new BooleanParam(this, "calculateCookDistance", "")
  def setCalculateCookDistance(value: Boolean): LinearRegression = set(calculateCookDistance, value)
  
  val numOfExportedOutlier = new IntParam(this, "numOfExportedOutlier", "")
  def setNumOfExportedOutlier(value: Int): LinearRegression = set(numOfExportedOutlier, value)
  
  val factorsCombinationsThreshold = new IntParam(this, "factorsCombinationsThreshold", "")
  def setFactorsCombinationsThreshold(value: Int): LinearRegression = set(factorsCombinationsThreshold, value)  
}

/**
 * Adds a no-argument constructor alongside the case-class apply that takes a manager. It wires the
 * estimator to a new LocalContainerManager, so a scorer made from it shares that local manager.
 */
object LinearRegression {
   def apply():LinearRegression = new LinearRegression(LocalContainerManager())
}

/**
 * Scorer for a trained linear regression model.
 */
case class LinearRegressionModel (override val manager:ContainerStateManager) 
  extends {
    // initialized before the traits so that their params see the uid
    val uid = Identifiable.randomUID("linear-score")
  } with Model[LinearRegressionModel] 
  with Scorer[LinearRegressionModel] {
  
  /**
   * Mirrors the estimator's copy: same manager, merged params with extra taking precedence, and a
   * new random "linear-score" uid. Params such as the input container keys travel with the copy,
   * so it still reads the estimator's container.
   */
  def copy(extra: ParamMap):LinearRegressionModel = {
    new LinearRegressionModel(manager).setAllParams(extractParamMap(extra))
  }   
  
}
