/*
 * Configures TwoStep clustering as a Spark ML estimator whose fitting is delegated to an analytic
 * component selected by a module id and a component id. Each param is a plain Spark param with an
 * empty doc string, and paramNameMap renames ten of them to the component's own names. makeScorer
 * wraps the fitted result in a TwoStepModel that shares the estimator's ContainerStateManager and
 * takes this estimator's uid as its only input container key. The companion objects supply
 * SPSSDefaultReadable loading for both classes.
 */
package com.ibm.spss.ml.clustering

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.ml.common.params.HasInputFieldList
import com.ibm.spss.utils.ParamsSpec

/**
 * TwoStep clustering estimator
 */
case class TwoStep (
    override val manager:ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("cluster")
) extends ImpleSPSSEstimator [TwoStepModel]
   with AFEstimator[TwoStepModel] with ParamsSpec with HasInputFieldList {
  
  /**
   * Module id of the analytic component.
   */
  protected def afModuleId: String = "cluster"
  
  /**
   * Component id within that module.
   */
  protected def afComponentId: String = "twostep"
  
  // maps this estimator's param names to the names used by the analytic component
  override protected val paramNameMap: Map[String, String] = Map(
      "featureSelection" -> "adaptiveFeatureSelection",
      "outlierClusterNum" -> "extremeOutlierClusters",
      "outlierThreshold" -> "outlierDef",
      "informationCriterion" -> "criterion",
      "featureImportanceMethod" -> "featureImpoMethod",
      "sigLevel" -> "significance",
      "coefficientThreshold" -> "coefRange",
      "categoryCountThreshold" -> "excludeNumCategories",
      "missingValueThreshold" -> "featureMisPercent",
      "categoryMajorityThreshold" -> "oneCategoryLargePercent"
  )
  
  /**
   * The copy keeps the same manager, so both instances share container state; extractParamMap
   * merges defaults, set values and extra, and values in extra win.
   */
  def copy (extra: ParamMap): TwoStep = new TwoStep(manager).setAllParams(extractParamMap(extra))
  
  /**
   * Gives the model the shared manager and List(uid), so it reads its input from the container
   * stored under this estimator's uid; runingMode and modelParamMap pass through unchanged.
   */
  protected def makeScorer (runingMode: Int, modelParamMap: ParamMap): TwoStepModel = 
    new TwoStepModel(manager)
      .setInputContainerKeys(List(uid))
      .setRuningMode(runingMode)
      .setModelBuildingParamMap(modelParamMap)
    
  /**
   * Like every param below, it has no default and no validator, so any value is accepted.
   */
  val standardizeFieldList= new StringArrayParam(this, "standardizeFieldList", "")
  def setStandardizeFieldList(value: Array[String]): TwoStep = set(standardizeFieldList, value)
  
  val outlierHandling = new BooleanParam(this, "outlierHandling", "")
  def setOutlierHandling(value: Boolean): TwoStep = set(outlierHandling, value)
  
  /**
   * Passed to the component as "outlierDef".
   */
  val outlierThreshold = new IntParam (this, "outlierThreshold", "")
  def setOutlierThreshold(value: Int): TwoStep = set(outlierThreshold, value)
  
  val distMeasure = new Param[String](this, "distMeasure", "")
  def setDistMeasure(value: String): TwoStep = set(distMeasure, value)
  
  val maxEntNonLeaf = new IntParam(this, "maxEntNonLeaf", "")
  def setMaxEntNonLeaf(value: Int): TwoStep = set(maxEntNonLeaf, value)
  
  val maxEntLeaf = new IntParam(this, "maxEntLeaf", "")
  def setMaxEntLeaf(value: Int): TwoStep = set(maxEntLeaf, value)
  
  val maxTreeHeight = new IntParam(this, "maxTreeHeight", "")
  def setMaxTreeHeight(value: Int): TwoStep = set(maxTreeHeight, value)
  
  /**
   * Passed to the component as "criterion".
   */
  val informationCriterion = new Param[String](this, "informationCriterion", "")
  def setInformationCriterion(value: String): TwoStep = set(informationCriterion, value)
  
  /**
   * Passed to the component as "featureImpoMethod".
   */
  val featureImportanceMethod = new Param[String](this, "featureImportanceMethod", "")
  def setFeatureImportanceMethod(value: String): TwoStep = set(featureImportanceMethod, value)
  
  /**
   * Passed to the component as "significance".
   */
  val sigLevel = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): TwoStep = set(sigLevel, value)
  
  val autoClustering = new BooleanParam(this, "autoClustering", "")
  def setAutoClustering(value: Boolean): TwoStep = set(autoClustering, value)
  
  val autoClusteringMethod = new Param[String](this, "autoClusteringMethod", "")
  def setAutoClusteringMethod(value: String): TwoStep = set(autoClusteringMethod, value)
  
  val maxClusterNum = new IntParam(this, "maxClusterNum", "")
  def setMaxClusterNum(value: Int): TwoStep = set(maxClusterNum, value)
  
  val minClusterNum = new IntParam(this, "minClusterNum", "")
  def setMinClusterNum(value: Int): TwoStep = set(minClusterNum, value)
  
  val fixedClusterNum = new IntParam(this, "fixedClusterNum", "")
  def setFixedClusterNum(value: Int): TwoStep = set(fixedClusterNum, value)
  
  val featureFiltering = new BooleanParam(this, "featureFiltering", "")
  def setFeatureFiltering(value: Boolean): TwoStep = set(featureFiltering, value)
  
  /**
   * Passed to the component as "adaptiveFeatureSelection".
   */
  val featureSelection = new BooleanParam(this, "featureSelection", "")
  def setFeatureSelection(value: Boolean): TwoStep = set(featureSelection, value)
  
  val minFrequency = new DoubleParam(this, "minFrequency", "")
  def setMinFrequency(value: Double): TwoStep = set(minFrequency, value)
  
  /**
   * Passed to the component as "featureMisPercent".
   */
  val missingValueThreshold = new DoubleParam(this, "missingValueThreshold", "")
  def setMissingValueThreshold(value: Double): TwoStep = set(missingValueThreshold, value)
  
  /**
   * Passed to the component as "oneCategoryLargePercent".
   */
  val categoryMajorityThreshold = new DoubleParam(this, "categoryMajorityThreshold", "")
  def setCategoryMajorityThreshold(value: Double): TwoStep = set(categoryMajorityThreshold, value)
  
  /**
   * Passed to the component as "excludeNumCategories".
   */
  val categoryCountThreshold = new IntParam(this, "categoryCountThreshold", "")
  def setCategoryCountThreshold(value: Int): TwoStep = set(categoryCountThreshold, value)
  
  /**
   * Passed to the component as "coefRange".
   */
  val coefficientThreshold = new DoubleParam(this, "coefficientThreshold", "")
  def setCoefficientThreshold(value: Double): TwoStep = set(coefficientThreshold, value)
  
  /**
   * Passed to the component as "extremeOutlierClusters".
   */
  val outlierClusterNum = new IntParam(this, "outlierClusterNum", "")
  def setOutlierClusterNum(value: Int): TwoStep = set(outlierClusterNum, value)
    
}

object TwoStep extends SPSSDefaultReadable[TwoStep] {
 
  /**
   * Uses both constructor defaults, so each call gets a new LocalContainerManager and a new random
   * "cluster" uid.
   */
  def apply(): TwoStep = new TwoStep()
}

/**
 * The model for TwoStep clustering
 */
case class TwoStepModel (
    override val manager:ContainerStateManager,
    override val uid: String = Identifiable.randomUID("cluster-score")
) extends ImpleSPSSModel[TwoStepModel]
 with Scorer[TwoStepModel]
 with ParamsSpec
 with HasCommonParams
 with HasProbabilityParams {
  
  /**
   * Unlike the estimator, the model has no default manager, so the copy must pass the current one;
   * params merge as in TwoStep.copy.
   */
  def copy(extra: ParamMap): TwoStepModel = 
    new TwoStepModel(manager).setAllParams(extractParamMap(extra))
}

/**
 * Loads saved models through SPSSDefaultReadable; the model is otherwise built only by the
 * estimator's makeScorer.
 */
object TwoStepModel extends SPSSDefaultReadable[TwoStepModel]
