package com.ibm.spss.ml.classificationandregression

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.utils._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.utils._

/**
 * apply() builds an estimator from the case-class defaults: a fresh LocalContainerManager and a
 * random "linear" uid.
 */
object LinearRegression extends SPSSDefaultReadable[LinearRegression] {
  def apply(): LinearRegression = {
    new LinearRegression()
  }
}

/**
 * Create Linear regression model
 */
case class LinearRegression(
    override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("linear")
) extends ImpleSPSSEstimator[LinearRegressionModel] with AFEstimator[LinearRegressionModel] with ParamsSpec with HasTargetField with HasInputFieldList {

  /**
   * Maps the parameter names of this class to the names used by the analytic component.
   */
  protected override val paramNameMap = Map(
        "freqField" -> "frequencyWeightField",
        "regrWeightField" -> "regressionWeightField",
        "detectInteractionTol" -> "detectInteractionTolerance",
        "effectEntryTol" -> "effectEntryTolerance",
        "effectSizeType4Coefficients" -> "effectSizeTypeForCoefficients",
        "effectSizeType4ModelEffects" -> "effectSizeTypeForModelEffects",
        "maxEffects4AllPossibleSubsets" -> "maxEffectsForAllPossibleSubset",
        "criteria4BestSubsets" -> "criteriaForBestSubsets",
        "criteria4ForwardStepwise" -> "criteriaForForwardStepwise",
        "detectInfluentialOutliers" -> "detectInfluentialOutlier",
        "detectUnusualCategories" -> "detectUnusualCategory",
        "numOfExportedOutliers" -> "numOfExportedOutlier",
        "paramLambda" -> "lambda",
        "paramLambda1" -> "lambda1",
        "paramLambda2" -> "lambda2",
        "variableSelectionMethod" -> "varSelectionMethod",
        "loglikelihoodType" -> "LLType"
  )
  
  /**
   * copy keeps the manager but not the uid. The default argument draws a new random "linear" uid,
   * so the copy is a separate estimator. Its params come from extractParamMap(extra), which merges
   * defaults, values set here and extra, with extra taking precedence on any clash.
   */
  def copy(extra: ParamMap): LinearRegression = new LinearRegression(manager).setAllParams(extractParamMap(extra))
  
  /**
   * The model's only input container key is this estimator's uid, which ties each model to the
   * instance that built it. A model built by a copy carries that copy's fresh uid, not the
   * original's. runingMode and modelParamMap are handed to the model unchanged.
   */
  protected override def makeScorer(runingMode: Int, modelParamMap: ParamMap): LinearRegressionModel = new LinearRegressionModel(manager).setInputContainerKeys(List(uid)).setRuningMode(runingMode).setModelBuildingParamMap(modelParamMap)
  
  protected override def afModuleId: String = "linear"
      
  protected override def afComponentId: String = "linear"
  
  /**
   * Intercept
   */
  val intercept: BooleanParam = new BooleanParam(this, "intercept", "")
  /**
   * Like every param in this class, intercept has an empty doc string and no default declared
   * here. If it is never set, it is absent from extractParamMap and so is never passed on.
   */
  def setIntercept(value: Boolean): LinearRegression = set(intercept, value)
  
  /**
   * Regression weight variable
   */
  val regrWeightField: Param[String] = new Param(this, "regrWeightField", "")
  /**
   * regrWeightField goes out as regressionWeightField through paramNameMap.
   */
  def setRegrWeightField(value: String): LinearRegression = set(regrWeightField, value)
  
  /**
   * Frequency variable
   */
  val freqField: Param[String] = new Param(this, "freqField", "")
  /**
   * freqField is passed on under the name frequencyWeightField through paramNameMap. Renaming this
   * param means updating that map key too, or the value goes out under the wrong name.
   */
  def setFreqField(value: String): LinearRegression = set(freqField, value) 
  
  /**
   * Record identifier field
   */
  val recordIDFieldList: StringArrayParam = new StringArrayParam(this, "recordIDFieldList", "")
  def setRecordIDFieldList(value: Array[String]): LinearRegression = set(recordIDFieldList, value)
  
  /**
   * Whether to customize sort factors.
   */
  val turnOnFactorSortOrder: BooleanParam = new BooleanParam(this, "turnOnFactorSortOrder", "")
  def setTurnOnFactorSortOrder(value: Boolean): LinearRegression = set(turnOnFactorSortOrder, value)
  
  /**
   * Provides options to sort categorical predictors
   */
  val factorSortOrder: Param[String] = new Param(this, "factorSortOrder", "")
  def setFactorSortOrder(value: String): LinearRegression = set(factorSortOrder, value)
  
  /**
   * Whether to detect two-way interactions.
   */
  val detectTwoWayInteraction: BooleanParam = new BooleanParam(this, "detectTwoWayInteraction", "")
  def setDetectTwoWayInteraction(value: Boolean): LinearRegression = set(detectTwoWayInteraction, value)
  
  /**
   * Tolerance for the detection of two-way interactions
   */
  val detectInteractionTol: DoubleParam = new DoubleParam(this, "detectInteractionTol", "")
  /**
   * detectInteractionTol goes out as detectInteractionTolerance through paramNameMap. The map key
   * must stay identical to the name string given to DoubleParam above.
   */
  def setDetectInteractionTol(value: Double): LinearRegression = set(detectInteractionTol, value)
  
  /**
   * The maximum number of iterations the algorithm can perform.
   */
  val detectInteractionMaxIter: IntParam = new IntParam(this, "detectInteractionMaxIter", "")
  /**
   * detectInteractionMaxIter is an IntParam with no validator, so zero or negative counts are
   * stored without complaint. The other count params, such as maxSteps, maxEffects and
   * numOfModelsToExport, behave the same way.
   */
  def setDetectInteractionMaxIter(value: Int): LinearRegression = set(detectInteractionMaxIter, value)
  
  /**
   * The significance level value for detecting interactions.
   */
  val detectInteractionSig : DoubleParam = new DoubleParam(this, "detectInteractionSig", "")
  def setDetectInteractionSig(value: Double): LinearRegression = set(detectInteractionSig, value)
  
  /**
   * Maximum number of subpopulations
   */
  val maxParamsAllEffects: IntParam = new IntParam(this, "maxParamsAllEffects", "")
  def setMaxParamsAllEffects(value: Int): LinearRegression = set(maxParamsAllEffects, value)
  
  /**
   * M1 interaction effects
   */
  val m1InteractionEffects: IntParam = new IntParam(this, "m1InteractionEffects", "")
  def setM1InteractionEffects(value: Int): LinearRegression = set(m1InteractionEffects, value)
  
  /**
   * Stopping Rules - M2
   * selected main effects
   */
  val m2SelectedMainEffects: IntParam = new IntParam(this, "m2SelectedMainEffects", "")
  def setM2SelectedMainEffects(value: Int): LinearRegression = set(m2SelectedMainEffects, value)
  
  /**
   * Random seed
   */
  val randomSeed: IntParam = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): LinearRegression = set(randomSeed, value)
  
  /**
   * Specify a method for selecting the model effects.
   */
  val varSelectionMethod: Param[String] = new Param(this, "varSelectionMethod", "")
  def setVarSelectionMethod(value: String): LinearRegression = set(varSelectionMethod, value)
  
  /**
   * A model selection criterion for best subset selection.
   */
  val criteria4BestSubsets: Param[String] = new Param(this, "criteria4BestSubsets", "")
  /**
   * criteria4BestSubsets goes out as criteriaForBestSubsets through paramNameMap, and
   * criteria4ForwardStepwise as criteriaForForwardStepwise.
   */
  def setCriteria4BestSubsets(value: String): LinearRegression = set(criteria4BestSubsets, value)
  
  /**
   * A model selection criterion for Forward Stepwise selection.
   */
  val criteria4ForwardStepwise: Param[String] = new Param(this, "criteria4ForwardStepwise", "")
  def setCriteria4ForwardStepwise(value: String): LinearRegression = set(criteria4ForwardStepwise, value)
  
  /**
   * A choice between F or Change in Adjusted R^2
   */
  val forwardStepwiseRule: Param[String] = new Param(this, "forwardStepwiseRule", "")
  def setForwardStepwiseRule(value: String): LinearRegression = set(forwardStepwiseRule, value)
  
  /**
   * The probability of F to enter the model during model selection
   */
  val PIn: DoubleParam = new DoubleParam(this, "PIn", "")
  /**
   * PIn has no validator attached, so set accepts any Double, including negatives or values above
   * 1. The same holds for POut, effectEntryTol and CIn.
   */
  def setPIn(value: Double): LinearRegression = set(PIn, value)
  
  /**
   * The probability of F to remove the effect during model selection.
   */
  val POut: DoubleParam = new DoubleParam(this, "POut", "")
  def setPOut(value: Double): LinearRegression = set(POut, value)
  
  /**
   * The tolerance for the default F-to-enter and F-to-remove values.
   */
  val effectEntryTol: DoubleParam = new DoubleParam(this, "effectEntryTol", "")
  def setEffectEntryTol(value: Double): LinearRegression = set(effectEntryTol, value)
  
  /**
   * Whether to specify the maximum steps for the stepwise method.
   */
  val useCustomMaxSteps: BooleanParam = new BooleanParam(this, "useCustomMaxSteps", "")
  def setUseCustomMaxSteps(value: Boolean): LinearRegression = set(useCustomMaxSteps, value)
  
  /**
   * Maximum steps for the Stepwise (in both directions), Forward Stepwise, and Backward Stepwise methods.
   */
  val maxSteps: IntParam = new IntParam(this, "maxSteps", "")
  def setMaxSteps(value: Int): LinearRegression = set(maxSteps, value)
  
  /**
   * Whether the maximum number of effects should be specified.
   */
  val useCustomMaxEffects: BooleanParam = new BooleanParam(this, "useCustomMaxEffects", "")
  def setUseCustomMaxEffects(value: Boolean): LinearRegression = set(useCustomMaxEffects, value)
  
  /**
   * Maximum number of terms
   */ 
  val maxEffects: IntParam = new IntParam(this, "maxEffects", "")
  def setMaxEffects(value: Int): LinearRegression = set(maxEffects, value)
  
  /**
   * Maximum number of terms to be included in the final model
   */
  val maxEffects4AllPossibleSubsets: IntParam = new IntParam(this, "maxEffects4AllPossibleSubsets", "")
  /**
   * This param is renamed to maxEffectsForAllPossibleSubset through paramNameMap; note that the
   * target name is singular.
   */
  def setMaxEffects4AllPossibleSubsets(value: Int): LinearRegression = set(maxEffects4AllPossibleSubsets, value)
  
  /**
   * Number of best models to be included in the final model
   */
  val numOfModelsToExport: IntParam = new IntParam(this, "numOfModelsToExport", "")
  def setNumOfModelsToExport(value: Int): LinearRegression = set(numOfModelsToExport, value)
  
  /**
   * Tolerance level for checking collinearity.
   */
  val CIn: DoubleParam = new DoubleParam(this, "CIn", "")
  def setCIn(value: Double): LinearRegression = set(CIn, value)
  
  /**
   * Confidence level for generating confidence intervals for the regression coefficients.
   */
  val sigLevel : DoubleParam = new DoubleParam(this, "sigLevel", "")
  /**
   * sigLevel is not range-checked here. For example, 95 is accepted as readily as 0.95.
   */
  def setSigLevel(value: Double): LinearRegression = set(sigLevel, value)
  
  /**
   * Whether to test homogeneity of variance with Levene's test
   */
  val homoTest: BooleanParam = new BooleanParam(this, "homoTest", "")
  def setHomoTest(value: Boolean): LinearRegression = set(homoTest, value)
  
  /**
   * Robust standard error estimator.
   */
  val robustEstimator : Param[String] = new Param(this, "robustEstimator", "")
  def setRobustEstimator(value: String): LinearRegression = set(robustEstimator, value)
  
  /**
   * Estimate for Standardized or Unstandardized coefficients
   */
  val effectSizeType4ModelEffects : Param[String] = new Param(this, "effectSizeType4ModelEffects", "")
  /**
   * effectSizeType4ModelEffects and effectSizeType4Coefficients are renamed, with "4" spelled out
   * as "For", through paramNameMap.
   */
  def setEffectSizeType4ModelEffects(value: String): LinearRegression = set(effectSizeType4ModelEffects, value)
  
  /**
   * Estimate for Standardized. Unstandardized, or Exp(B).
   */
  val effectSizeType4Coefficients : Param[String] = new Param(this, "effectSizeType4Coefficients", "")
  def setEffectSizeType4Coefficients(value: String): LinearRegression = set(effectSizeType4Coefficients, value)
  
  /**
   * Whether to flag categories with too few cases and categories
   * that are nearly constant
   */
  val detectUnusualCategories: BooleanParam = new BooleanParam(this, "detectUnusualCategories", "")
  def setDetectUnusualCategories(value: Boolean): LinearRegression = set(detectUnusualCategories, value)
  
  /**
   * Whether to save influential outliers of all fields to database
   */
  val detectInfluentialOutliers : BooleanParam = new BooleanParam(this, "detectInfluentialOutliers", "")
  /**
   * detectInfluentialOutliers is renamed to detectInfluentialOutlier through paramNameMap. In the
   * same way, detectUnusualCategories becomes detectUnusualCategory.
   */
  def setDetectInfluentialOutliers(value: Boolean): LinearRegression = set(detectInfluentialOutliers, value)
  
  /**
   * Whether to include diagnostic plots for residuals.
   */
  val diagnosticPlots : BooleanParam = new BooleanParam(this, "diagnosticPlots", "")
  def setDiagnosticPlots(value: Boolean): LinearRegression = set(diagnosticPlots, value)
  
  /**
   * Cut point for continuous variables in diagnostic chart.
   */
  val plotCutPointNum: IntParam = new IntParam(this, "plotCutPointNum", "")
  def setPlotCutPointNum(value: Int): LinearRegression = set(plotCutPointNum, value)
  
  /**
   * Threshold for using regular scatterplot instead of binned scatterplot.
   */
  val plotBinThreshold : IntParam = new IntParam(this, "plotBinThreshold", "")
  def setPlotBinThreshold(value: Int): LinearRegression = set(plotBinThreshold, value)
  
  /**
   * How many outliers will be exported.
   */
  val numOfExportedOutliers: IntParam = new IntParam(this, "numOfExportedOutliers", "")
  /**
   * numOfExportedOutliers is renamed to the singular numOfExportedOutlier through paramNameMap.
   */
  def setNumOfExportedOutliers(value: Int): LinearRegression = set(numOfExportedOutliers, value)
  
  /**
   * A warning message will be displayed if the total number of factors and their possible
   * interaction exceeds a certain threshold.
   */
  val factorsCombinationsThreshold: IntParam = new IntParam(this, "factorsCombinationsThreshold", "")
  def setFactorsCombinationsThreshold(value: Int): LinearRegression = set(factorsCombinationsThreshold, value)
  
  val largePThreshold: IntParam = new IntParam(this, "largePThreshold", "")
  def setLargePThreshold(value: Int): LinearRegression = set(largePThreshold, value)
  
  /**
   * Whether the user should provide Lambda values 
   * for penalized least squares estimation.
   */
  val userSpecPenaltyParams: BooleanParam  = new BooleanParam(this, "userSpecPenaltyParams", "")
  def setUserSpecPenaltyParams(value: Boolean): LinearRegression = set(userSpecPenaltyParams, value)
  
  /**
   * The Lambda value for Ridge Regression
   */
  val paramLambda: DoubleParam = new DoubleParam(this, "paramLambda", "")
  /**
   * paramLambda, paramLambda1 and paramLambda2 go out as lambda, lambda1 and lambda2 through
   * paramNameMap.
   */
  def setParamLambda(value: Double): LinearRegression = set(paramLambda, value)
  
  /**
   * The Lambda1 value for Elastic Net.
   */
  val paramLambda1 : DoubleParam = new DoubleParam(this, "paramLambda1", "")
  def setParamLambda1(value: Double): LinearRegression = set(paramLambda1, value)
  
  /**
   * The Lambda2 value for Elastic Net.
   */
  val paramLambda2: DoubleParam = new DoubleParam(this, "paramLambda2", "")
  def setParamLambda2(value: Double): LinearRegression = set(paramLambda2, value)
  
  val loglikelihoodType: Param[String] = new Param(this, "loglikelihoodType", "")
  /**
   * loglikelihoodType goes out as LLType through paramNameMap.
   */
  def setLoglikelihoodType(value: String ): LinearRegression = set(loglikelihoodType, value)
}

/**
 * Linear regression scoring model.
 */
case class LinearRegressionModel(
    override val manager: ContainerStateManager, 
    override val uid: String = Identifiable.randomUID("linear-score")
    ) extends ImpleSPSSModel[LinearRegressionModel] with Scorer[LinearRegressionModel] with HasRegressionParams with HasPredictionCol {
  
  /**
   * As with the estimator, a copy shares the manager but draws a new random "linear-score" uid.
   * Its params come from extractParamMap(extra), so extra overrides whatever this model already
   * holds.
   */
  def copy(extra: ParamMap): LinearRegressionModel = new LinearRegressionModel(manager).setAllParams(extractParamMap(extra))

}

object LinearRegressionModel extends SPSSDefaultReadable[LinearRegressionModel]
