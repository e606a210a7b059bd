/*
 * Defines a Spark ML estimator for a generalized linear analysis and the model type it produces.
 * Neither class defines fit or scoring logic, so that behaviour comes from the mixed-in
 * AFEstimator, Scorer and ParamsSpec traits. The estimator is mostly a long list of typed Spark
 * params with fluent setters. A caller builds it through the companion object or with a chosen
 * ContainerStateManager, chains setters, and makeScorer then yields a GeneralizedLinearModel that
 * shares the same manager and is keyed to the estimator's uid. Both classes copy themselves by
 * building a fresh instance over the same manager and reapplying the merged param map.
 */
package com.ibm.spss.ml.prediction

import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.Scorer
import com.ibm.spss.ml.common.params._
import com.ibm.spss.utils.ParamsSpec

/**
 * Companion factory, so callers can write GeneralizedLinear() and get an estimator backed by
 * whatever LocalContainerManager() returns. Pass a manager to the case-class constructor instead
 * when the estimator and its scorer must use a different ContainerStateManager.
 */
object GeneralizedLinear extends Serializable {
  def apply(): GeneralizedLinear = {
    new GeneralizedLinear(LocalContainerManager())
  }
}

/**
 * As a case class whose only constructor field is manager, its generated equals and hashCode
 * compare the manager alone. Two estimators over the same manager are therefore equal even when
 * their uids and param values differ. The manager is handed on unchanged to every copy and to the
 * scorer from makeScorer.
 */
case class GeneralizedLinear(override val manager: ContainerStateManager)
  extends Estimator[GeneralizedLinearModel]
  with AFEstimator[GeneralizedLinearModel]
  with ParamsSpec {

  /**
   * Spark's randomUID appends an underscore and 12 random hex characters to the prefix, for
   * example generalized-linear_1a2b3c4d5e6f. It is a val, so each constructed instance, including
   * each copy, draws its own uid; nothing here carries it over.
   */
  val uid = Identifiable.randomUID("generalized-linear")
  /**
   * Both identifiers are the same constant literal and are supplied to the AFEstimator trait. They
   * are independent defs, so changing one does not change the other.
   */
  protected def afModuleId = "generalizedLinear"
  protected def afComponentId = "generalizedLinear"

  /**
   * extractParamMap(extra) merges defaults, then explicitly set values, then extra, with later
   * entries winning; the merged map is applied to a new instance over the same manager through
   * setAllParams. The copy gets a fresh random uid, so a scorer made from the copy is keyed to the
   * copy's uid, not this one's.
   */
  override def copy(extra: ParamMap): GeneralizedLinear = (new GeneralizedLinear(manager)).setAllParams(extractParamMap(extra))
  /**
   * The scorer shares this estimator's manager, and its input container keys are a one-element
   * list holding this estimator's uid. For the example uid above that list is
   * List("generalized-linear_1a2b3c4d5e6f"). Any change to how uid is formed or copied changes
   * these keys too.
   */
  protected def makeScorer = (new GeneralizedLinearModel(manager)).setInputContainerKeys(List(uid))

  /**
   * Every param in this class is declared with an empty doc string and no default, so reading one
   * that was never set through Spark's getOrDefault fails with NoSuchElementException. Each setter
   * returns this estimator so calls chain, as in
   * GeneralizedLinear().setTargetField("y").setMaxIter(100).
   */
  val targetField: Param[String] = new Param(this, "targetField", "")
  def setTargetField(value: String): GeneralizedLinear = set(targetField, value)

  /**
   * useTrials, trialsField and trialsValue are stored as three separate params. Nothing in this
   * class ties the flag to either of the other two or rejects setting both the field and the
   * value.
   */
  val useTrials: BooleanParam = new BooleanParam(this, "useTrials", "")
  def setUseTrials(value: Boolean): GeneralizedLinear = set(useTrials, value)

  val trialsField: Param[String] = new Param(this, "trialsField", "")
  def setTrialsField(value: String): GeneralizedLinear = set(trialsField, value)

  val recordIDField: Param[String] = new Param(this, "recordIDField", "")
  def setRecordIDField(value: String): GeneralizedLinear = set(recordIDField, value)

  val trialsValue: IntParam = new IntParam(this, "trialsValue", "")
  def setTrialsValue(value: Int): GeneralizedLinear = set(trialsValue, value)

  val targetSortOrder: Param[String] = new Param(this, "targetSortOrder", "")
  def setTargetSortOrder(value: String): GeneralizedLinear = set(targetSortOrder, value)

  /**
   * targetRefLevel and targetRefLevelValue are independent string params. This class does not
   * check that the value is only set when the level calls for one.
   */
  val targetRefLevel: Param[String] = new Param(this, "targetRefLevel", "")
  def setTargetRefLevel(value: String): GeneralizedLinear = set(targetRefLevel, value)

  val targetRefLevelValue: Param[String] = new Param(this, "targetRefLevelValue", "")
  def setTargetRefLevelValue(value: String): GeneralizedLinear = set(targetRefLevelValue, value)

  val frequencyWeightField: Param[String] = new Param(this, "frequencyWeightField", "")
  def setFrequencyWeightField(value: String): GeneralizedLinear = set(frequencyWeightField, value)

  val regressionWeightField: Param[String] = new Param(this, "regressionWeightField", "")
  def setRegressionWeightField(value: String): GeneralizedLinear = set(regressionWeightField, value)

  /**
   * Holds the array of input field names as a StringArrayParam. An empty array is accepted here,
   * because the built-in param type has no validator.
   */
  val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): GeneralizedLinear = set(inputFieldList, value)

  val factorSortOrder: Param[String] = new Param(this, "factorSortOrder", "")
  def setFactorSortOrder(value: String): GeneralizedLinear = set(factorSortOrder, value)

  /**
   * offsetField and offsetValue can both be set; this class does not make them exclusive or decide
   * which one wins.
   */
  val offsetField: Param[String] = new Param(this, "offsetField", "")
  def setOffsetField(value: String): GeneralizedLinear = set(offsetField, value)

  val offsetValue: DoubleParam = new DoubleParam(this, "offsetValue", "")
  def setOffsetValue(value: Double): GeneralizedLinear = set(offsetValue, value)

  val intercept: BooleanParam = new BooleanParam(this, "intercept", "")
  def setIntercept(value: Boolean): GeneralizedLinear = set(intercept, value)

  val effectTrans: BooleanParam = new BooleanParam(this, "effectTrans", "")
  def setEffectTrans(value: Boolean): GeneralizedLinear = set(effectTrans, value)

  /**
   * Holds a List[Effect] through the custom EffectsParam type rather than a built-in Spark param.
   * Any encoding or validation of the list belongs to that type.
   */
  val effects: EffectsParam = new EffectsParam(this, "effects", "")
  def setEffects(value: List[Effect]): GeneralizedLinear = set(effects, value)

  val distribution: Param[String] = new Param(this, "distribution", "")
  def setDistribution(value: String): GeneralizedLinear = set(distribution, value)

  val linkFunction: Param[String] = new Param(this, "linkFunction", "")
  def setLinkFunction(value: String): GeneralizedLinear = set(linkFunction, value)

  val tweedieParam: DoubleParam = new DoubleParam(this, "tweedieParam", "")
  def setTweedieParam(value: Double): GeneralizedLinear = set(tweedieParam, value)

  val linkParam: DoubleParam = new DoubleParam(this, "linkParam", "")
  def setLinkParam(value: Double): GeneralizedLinear = set(linkParam, value)

  val hessianMethod: Param[String] = new Param(this, "hessianMethod", "")
  def setHessianMethod(value: String): GeneralizedLinear = set(hessianMethod, value)

  /**
   * scaleParaEst is a free-form string paired with scaleParaFixedValue below, and
   * negBinomAncParaEst is paired with negBinomAncFixedVal in the same way. The fixed values are
   * stored whether or not the matching string selects them.
   */
  val scaleParaEst: Param[String] = new Param(this, "scaleParaEst", "")
  def setScaleParaEst(value: String): GeneralizedLinear = set(scaleParaEst, value)

  val scaleParaFixedValue: DoubleParam = new DoubleParam(this, "scaleParaFixedValue", "")
  def setScaleParaFixedValue(value: Double): GeneralizedLinear = set(scaleParaFixedValue, value)

  val negBinomAncParaEst: Param[String] = new Param(this, "negBinomAncParaEst", "")
  def setNegBinomAncParaEst(value: String): GeneralizedLinear = set(negBinomAncParaEst, value)

  val negBinomAncFixedVal: DoubleParam = new DoubleParam(this, "negBinomAncFixedVal", "")
  def setNegBinomAncFixedVal(value: Double): GeneralizedLinear = set(negBinomAncFixedVal, value)

  /**
   * Initial values are kept as strings rather than doubles, so no numeric parsing or count check
   * happens when they are set.
   */
  val paraEstInitialValues: StringArrayParam = new StringArrayParam(this, "paraEstInitialValues", "")
  def setParaEstInitialValues(value: Array[String]): GeneralizedLinear = set(paraEstInitialValues, value)

  /**
   * Int and double params built with the three-argument constructor use Spark's always-true
   * validator. Zero, negative or out-of-range numbers such as setMaxIter(-1) are therefore stored
   * without complaint here.
   */
  val maxIter: IntParam = new IntParam(this, "maxIter", "")
  def setMaxIter(value: Int): GeneralizedLinear = set(maxIter, value)

  val nFisherIter: IntParam = new IntParam(this, "nFisherIter", "")
  def setNFisherIter(value: Int): GeneralizedLinear = set(nFisherIter, value)

  /**
   * Convergence is configured as three parallel triples: objective function, parameter and
   * Hessian. Each triple has a use flag in this group, a threshold in the ConverCrit doubles, and
   * an absolute-change flag in the AbsChange booleans, all set independently.
   */
  val useParamCriterion: BooleanParam = new BooleanParam(this, "useParamCriterion", "")
  def setUseParamCriterion(value: Boolean): GeneralizedLinear = set(useParamCriterion, value)

  val useHessianCriterion: BooleanParam = new BooleanParam(this, "useHessianCriterion", "")
  def setUseHessianCriterion(value: Boolean): GeneralizedLinear = set(useHessianCriterion, value)

  val useObjFunCriterion: BooleanParam = new BooleanParam(this, "useObjFunCriterion", "")
  def setUseObjFunCriterion(value: Boolean): GeneralizedLinear = set(useObjFunCriterion, value)

  val objFunConverCrit: DoubleParam = new DoubleParam(this, "objFunConverCrit", "")
  def setObjFunConverCrit(value: Double): GeneralizedLinear = set(objFunConverCrit, value)

  val paramConverCrit: DoubleParam = new DoubleParam(this, "paramConverCrit", "")
  def setParamConverCrit(value: Double): GeneralizedLinear = set(paramConverCrit, value)

  val hessianConverCrit: DoubleParam = new DoubleParam(this, "hessianConverCrit", "")
  def setHessianConverCrit(value: Double): GeneralizedLinear = set(hessianConverCrit, value)

  val objFunAbsChange: BooleanParam = new BooleanParam(this, "objFunAbsChange", "")
  def setObjFunAbsChange(value: Boolean): GeneralizedLinear = set(objFunAbsChange, value)

  val paramAbsChange: BooleanParam = new BooleanParam(this, "paramAbsChange", "")
  def setParamAbsChange(value: Boolean): GeneralizedLinear = set(paramAbsChange, value)

  val hessianAbsChange: BooleanParam = new BooleanParam(this, "hessianAbsChange", "")
  def setHessianAbsChange(value: Boolean): GeneralizedLinear = set(hessianAbsChange, value)

  val maxStepHalving: IntParam = new IntParam(this, "maxStepHalving", "")
  def setMaxStepHalving(value: Int): GeneralizedLinear = set(maxStepHalving, value)

  val iterHistoryPrintInterval: IntParam = new IntParam(this, "iterHistoryPrintInterval", "")
  def setIterHistoryPrintInterval(value: Int): GeneralizedLinear = set(iterHistoryPrintInterval, value)

  val testSingTol: DoubleParam = new DoubleParam(this, "testSingTol", "")
  def setTestSingTol(value: Double): GeneralizedLinear = set(testSingTol, value)

  val startingIter: IntParam = new IntParam(this, "startingIter", "")
  def setStartingIter(value: Int): GeneralizedLinear = set(startingIter, value)

  /**
   * randomSeed and useRandomSeed are separate params. Setting a seed does not set the flag, so
   * callers who want the seed honoured must set both.
   */
  val randomSeed: IntParam = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): GeneralizedLinear = set(randomSeed, value)

  val useRandomSeed: BooleanParam = new BooleanParam(this, "useRandomSeed", "")
  def setUseRandomSeed(value: Boolean): GeneralizedLinear = set(useRandomSeed, value)

  /**
   * CILevel is a plain double with no range check, so both 0.95 and 95 are accepted as stored
   * values.
   */
  val CILevel: DoubleParam = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): GeneralizedLinear = set(CILevel, value)

  val LLType: Param[String] = new Param(this, "LLType", "")
  def setLLType(value: String): GeneralizedLinear = set(LLType, value)

  val analysisType: Param[String] = new Param(this, "analysisType", "")
  def setAnalysisType(value: String): GeneralizedLinear = set(analysisType, value)

  val autoComputeEMMEANS: BooleanParam = new BooleanParam(this, "autoComputeEMMEANS", "")
  def setAutoComputeEMMEANS(value: Boolean): GeneralizedLinear = set(autoComputeEMMEANS, value)

  /**
   * Holds a List[EMMEAN] through the custom EMMEANSParam type. It is stored separately from
   * autoComputeEMMEANS above, and this class does not reconcile the two.
   */
  val EMMEANS: EMMEANSParam = new EMMEANSParam(this, "EMMEANS", "")
  def setEMMEANS(value: List[EMMEAN]): GeneralizedLinear = set(EMMEANS, value)

  val asympCovarMatrix: Param[String] = new Param(this, "asympCovarMatrix", "")
  def setAsympCovarMatrix(value: String): GeneralizedLinear = set(asympCovarMatrix, value)

  val printLMatrix: BooleanParam = new BooleanParam(this, "printLMatrix", "")
  def setPrintLMatrix(value: Boolean): GeneralizedLinear = set(printLMatrix, value)

  val jobType: Param[String] = new Param(this, "jobType", "")
  def setJobType(value: String): GeneralizedLinear = set(jobType, value)

  val printGEF: BooleanParam = new BooleanParam(this, "printGEF", "")
  def setPrintGEF(value: Boolean): GeneralizedLinear = set(printGEF, value)

  val printExpParam: BooleanParam = new BooleanParam(this, "printExpParam", "")
  def setPrintExpParam(value: Boolean): GeneralizedLinear = set(printExpParam, value)

  val printCorrelationMatrix: BooleanParam = new BooleanParam(this, "printCorrelationMatrix", "")
  def setPrintCorrelationMatrix(value: Boolean): GeneralizedLinear = set(printCorrelationMatrix, value)

  val plotCutPointNum: IntParam = new IntParam(this, "plotCutPointNum", "")
  def setPlotCutPointNum(value: Int): GeneralizedLinear = set(plotCutPointNum, value)

  val plotMaxFacBinNum: IntParam = new IntParam(this, "plotMaxFacBinNum", "")
  def setPlotMaxFacBinNum(value: Int): GeneralizedLinear = set(plotMaxFacBinNum, value)

  val numOfExportedOutlier: IntParam = new IntParam(this, "numOfExportedOutlier", "")
  def setNumOfExportedOutlier(value: Int): GeneralizedLinear = set(numOfExportedOutlier, value)

  val criticalProbType: Param[String] = new Param(this, "criticalProbType", "")
  def setCriticalProbType(value: String): GeneralizedLinear = set(criticalProbType, value)

  val criticalProbVal: DoubleParam = new DoubleParam(this, "criticalProbVal", "")
  def setCriticalProbVal(value: Double): GeneralizedLinear = set(criticalProbVal, value)

  val rocProbMaxNum: IntParam = new IntParam(this, "rocProbMaxNum", "")
  def setRocProbMaxNum(value: Int): GeneralizedLinear = set(rocProbMaxNum, value)

  val conductRocCurve: BooleanParam = new BooleanParam(this, "conductRocCurve", "")
  def setConductRocCurve(value: Boolean): GeneralizedLinear = set(conductRocCurve, value)

  val conductTrendAnalysis: BooleanParam = new BooleanParam(this, "conductTrendAnalysis", "")
  def setConductTrendAnalysis(value: Boolean): GeneralizedLinear = set(conductTrendAnalysis, value)

  val conductInflOutliers: BooleanParam = new BooleanParam(this, "conductInflOutliers", "")
  def setConductInflOutliers(value: Boolean): GeneralizedLinear = set(conductInflOutliers, value)

  val conductDiagPlot: BooleanParam = new BooleanParam(this, "conductDiagPlot", "")
  def setConductDiagPlot(value: Boolean): GeneralizedLinear = set(conductDiagPlot, value)

  /**
   * sampleThres, simpleSampleSize and stratifiedSampleSize are unrelated ints as far as this class
   * is concerned. No ordering between the threshold and the sizes is enforced.
   */
  val sampleThres: IntParam = new IntParam(this, "sampleThres", "")
  def setSampleThres(value: Int): GeneralizedLinear = set(sampleThres, value)

  val simpleSampleSize: IntParam = new IntParam(this, "simpleSampleSize", "")
  def setSimpleSampleSize(value: Int): GeneralizedLinear = set(simpleSampleSize, value)

  val stratifiedSampleSize: IntParam = new IntParam(this, "stratifiedSampleSize", "")
  def setStratifiedSampleSize(value: Int): GeneralizedLinear = set(stratifiedSampleSize, value)

  val useVariableSelection: BooleanParam = new BooleanParam(this, "useVariableSelection", "")
  def setUseVariableSelection(value: Boolean): GeneralizedLinear = set(useVariableSelection, value)

  val detectTwoWayInteraction: BooleanParam = new BooleanParam(this, "detectTwoWayInteraction", "")
  def setDetectTwoWayInteraction(value: Boolean): GeneralizedLinear = set(detectTwoWayInteraction, value)

  /**
   * The in and out selection criteria are strings, while their F-statistic thresholds further down
   * are doubles. Each is set on its own, and nothing checks that the in and out values are
   * consistent.
   */
  val varSelectCritIn: Param[String] = new Param(this, "varSelectCritIn", "")
  def setVarSelectCritIn(value: String): GeneralizedLinear = set(varSelectCritIn, value)

  val varSelectCritOut: Param[String] = new Param(this, "varSelectCritOut", "")
  def setVarSelectCritOut(value: String): GeneralizedLinear = set(varSelectCritOut, value)

  val effectEntryTol: DoubleParam = new DoubleParam(this, "effectEntryTol", "")
  def setEffectEntryTol(value: Double): GeneralizedLinear = set(effectEntryTol, value)

  val FStatCritIn: DoubleParam = new DoubleParam(this, "FStatCritIn", "")
  def setFStatCritIn(value: Double): GeneralizedLinear = set(FStatCritIn, value)

  val FStatCritOut: DoubleParam = new DoubleParam(this, "FStatCritOut", "")
  def setFStatCritOut(value: Double): GeneralizedLinear = set(FStatCritOut, value)

  val varSelectMaxEffect: IntParam = new IntParam(this, "varSelectMaxEffect", "")
  def setVarSelectMaxEffect(value: Int): GeneralizedLinear = set(varSelectMaxEffect, value)

  val varSelectMaxStep: IntParam = new IntParam(this, "varSelectMaxStep", "")
  def setVarSelectMaxStep(value: Int): GeneralizedLinear = set(varSelectMaxStep, value)

  val varSelectRule: Param[String] = new Param(this, "varSelectRule", "")
  def setVarSelectRule(value: String): GeneralizedLinear = set(varSelectRule, value)

  val interEffMaxInnerIters: IntParam = new IntParam(this, "interEffMaxInnerIters", "")
  def setInterEffMaxInnerIters(value: Int): GeneralizedLinear = set(interEffMaxInnerIters, value)

  val interEffMaxOuterIters: IntParam = new IntParam(this, "interEffMaxOuterIters", "")
  def setInterEffMaxOuterIters(value: Int): GeneralizedLinear = set(interEffMaxOuterIters, value)

  val interEffDetecStopTol: DoubleParam = new DoubleParam(this, "interEffDetecStopTol", "")
  def setInterEffDetecStopTol(value: Double): GeneralizedLinear = set(interEffDetecStopTol, value)

  val llRatioTestSigLevel: DoubleParam = new DoubleParam(this, "llRatioTestSigLevel", "")
  def setLlRatioTestSigLevel(value: Double): GeneralizedLinear = set(llRatioTestSigLevel, value)

  val interEffConductThres: IntParam = new IntParam(this, "interEffConductThres", "")
  def setInterEffConductThres(value: Int): GeneralizedLinear = set(interEffConductThres, value)

  val interEffSelectThres: IntParam = new IntParam(this, "interEffSelectThres", "")
  def setInterEffSelectThres(value: Int): GeneralizedLinear = set(interEffSelectThres, value)

  val maxParamNum: IntParam = new IntParam(this, "maxParamNum", "")
  def setMaxParamNum(value: Int): GeneralizedLinear = set(maxParamNum, value)

  val autoDetecStopTol: DoubleParam = new DoubleParam(this, "autoDetecStopTol", "")
  def setAutoDetecStopTol(value: Double): GeneralizedLinear = set(autoDetecStopTol, value)

  val autoDetecMaxIter: IntParam = new IntParam(this, "autoDetecMaxIter", "")
  def setAutoDetecMaxIter(value: Int): GeneralizedLinear = set(autoDetecMaxIter, value)

  val m3: IntParam = new IntParam(this, "m3", "")
  def setM3(value: Int): GeneralizedLinear = set(m3, value)

  val m4: IntParam = new IntParam(this, "m4", "")
  def setM4(value: Int): GeneralizedLinear = set(m4, value)

  val outputCovMatrix: BooleanParam = new BooleanParam(this, "outputCovMatrix", "")
  def setOutputCovMatrix(value: Boolean): GeneralizedLinear = set(outputCovMatrix, value)

  /**
   * The param's registered name contains a dot, outputPMML4.0, unlike the field name. Any lookup
   * by name, such as getParam or a stored param map, must use the dotted string.
   */
  val outputPMML4_0: BooleanParam = new BooleanParam(this, "outputPMML4.0", "")
  def setOutputPMML4_0(value: Boolean): GeneralizedLinear = set(outputPMML4_0, value)

  val largePThreshold: IntParam = new IntParam(this, "largePThreshold", "")
  def setLargePThreshold(value: Int): GeneralizedLinear = set(largePThreshold, value)

  val variableSelectionMethod: Param[String] = new Param(this, "variableSelectionMethod", "")
  def setVariableSelectionMethod(value: String): GeneralizedLinear = set(variableSelectionMethod, value)

  val userSpecPenaltyParams: BooleanParam = new BooleanParam(this, "userSpecPenaltyParams", "")
  def setUserSpecPenaltyParams(value: Boolean): GeneralizedLinear = set(userSpecPenaltyParams, value)

  /**
   * lambda, lambda1 and lambda2 are three independent doubles. userSpecPenaltyParams above is a
   * separate flag, so setting a lambda does not turn it on.
   */
  val lambda: DoubleParam = new DoubleParam(this, "lambda", "")
  def setLambda(value: Double): GeneralizedLinear = set(lambda, value)

  val lambda1: DoubleParam = new DoubleParam(this, "lambda1", "")
  def setLambda1(value: Double): GeneralizedLinear = set(lambda1, value)

  val lambda2: DoubleParam = new DoubleParam(this, "lambda2", "")
  def setLambda2(value: Double): GeneralizedLinear = set(lambda2, value)

  val lambdaWarmSelection: BooleanParam = new BooleanParam(this, "lambdaWarmSelection", "")
  def setLambdaWarmSelection(value: Boolean): GeneralizedLinear = set(lambdaWarmSelection, value)

  val numOfLambdaSearchPoints: IntParam = new IntParam(this, "numOfLambdaSearchPoints", "")
  def setNumOfLambdaSearchPoints(value: Int): GeneralizedLinear = set(numOfLambdaSearchPoints, value)
}

/**
 * The scoring side built by makeScorer. Like the estimator, its equality rests on manager alone,
 * and it adds only a uid and copy to what Model, Scorer and ParamsSpec supply.
 */
case class GeneralizedLinearModel(override val manager: ContainerStateManager)
  extends Model[GeneralizedLinearModel] with Scorer[GeneralizedLinearModel] with ParamsSpec {

  /**
   * Random per instance with the prefix generalized-linear-score. This uid is distinct from the
   * estimator uid that makeScorer places in the input container keys.
   */
  val uid = Identifiable.randomUID("generalized-linear-score")
  /**
   * Builds a new model over the same manager and applies extractParamMap(extra) through
   * setAllParams, as the estimator's copy does. The copy draws a new uid, and the container keys
   * reach it only if setAllParams carries them in the param map.
   */
  override def copy(extra: ParamMap): GeneralizedLinearModel = (new GeneralizedLinearModel(manager)).setAllParams(extractParamMap(extra))

}
