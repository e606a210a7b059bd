/*
 * Declares GeneralizedLinear, an estimator made only of Spark ML params and their setters, and
 * GeneralizedLinearModel, the model type it yields. Neither class holds fitting or scoring logic
 * of its own; that comes from the mixed-in ImpleSPSSEstimator, AFEstimator, ImpleSPSSModel and
 * Scorer traits. The estimator gives AFEstimator "generalizedLinear" as both module and component
 * id, and supplies paramNameMap, which pairs some param names with other names. When AFEstimator
 * asks for a scorer, makeScorer builds a model on the same ContainerStateManager instance. That
 * model is keyed to the estimator's uid and carries the running mode and the param map used for
 * building. Both companion objects mix in SPSSDefaultReadable for their own class.
 */
package com.ibm.spss.ml.classificationandregression

import com.ibm.spss.ml.classificationandregression.params.EMMEAN
import com.ibm.spss.ml.classificationandregression.params.EMMEANSParam
import com.ibm.spss.ml.classificationandregression.params.Effect
import com.ibm.spss.ml.classificationandregression.params.EffectsParam
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.HasCategoricalParams
import com.ibm.spss.ml.common.HasCommonParams
import com.ibm.spss.ml.common.HasPredictionCol
import com.ibm.spss.ml.common.HasRegressionParams
import com.ibm.spss.ml.common.ImpleSPSSEstimator
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.Scorer
import com.ibm.spss.ml.common.params.HasInputFieldList
import com.ibm.spss.ml.common.params.HasTargetField
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ParamsSpec
import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.DoubleArrayParam
import org.apache.spark.ml.param.DoubleParam
import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable

object GeneralizedLinear extends SPSSDefaultReadable[GeneralizedLinear] with Serializable {
  /**
   * Gives the same result as new GeneralizedLinear(): a fresh LocalContainerManager and a random
   * uid with the prefix "generalized-linear", both taken from the constructor defaults.
   */
  def apply(): GeneralizedLinear = new GeneralizedLinear
}
/**
 * Both constructor values have defaults, so a caller can omit them. copy and makeScorer pass this
 * instance's manager on, so the copy and the model hold the same manager object rather than new
 * ones.
 */
case class GeneralizedLinear(
    override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("generalized-linear")) extends ImpleSPSSEstimator[GeneralizedLinearModel]
    with AFEstimator[GeneralizedLinearModel] with ParamsSpec
    with HasTargetField with HasInputFieldList {

  /**
   * The new estimator shares this manager but gets its uid from the constructor default, not from
   * this instance. extractParamMap merges defaults, then this instance's set values, then extra,
   * with later ones winning on a clash. The merged map is then applied through setAllParams.
   */
  def copy(extra: ParamMap): GeneralizedLinear = new GeneralizedLinear(manager).setAllParams(extractParamMap(extra))

  // Implement abstract function of AFEstimator
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): GeneralizedLinearModel =
    // The model is given List(uid) as its input container keys, which ties it to this estimator's
    // uid on the shared manager. runingMode and modelParamMap are passed on unchanged from the
    // caller.
    new GeneralizedLinearModel(manager).setInputContainerKeys(List(uid)).
      setRuningMode(runingMode).setModelBuildingParamMap(modelParamMap)

  // Implement abstract function of AFEstimator
  protected def afModuleId: String = "generalizedLinear"
  protected def afComponentId: String = "generalizedLinear"

  /**
   * Pairs 22 of the param names declared below with alternative names; a key must equal the
   * param's name string exactly. For example "paramLambda1" maps to "lambda1" and
   * "loglikelihoodType" to "LLType", while "maxIter" and "criticalProbType" have no entry.
   * Renaming a param's name string without updating its key here leaves that entry unmatched.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "freqField" -> "frequencyWeightField",
    "regrWeightField" -> "regressionWeightField",
    "scaleParamEst" -> "scaleParaEst",
    "scaleParamFixedValue" -> "scaleParaFixedValue",
    "negBinomAncParamEst" -> "negBinomAncParaEst",
    "negBinomAncFixedValue" -> "negBinomAncFixedVal",
    "loglikelihoodType" -> "LLType",
    "objFunConvergCriterion" -> "objFunConverCrit",
    "paramConvergCriterion" -> "paramConverCrit",
    "hessianConvergCriterion" -> "hessianConverCrit",
    "numFisherIter" -> "nFisherIter",
    "conductDiagnosePlot" -> "conductDiagPlot",
    "asympCovMatrix" -> "asympCovarMatrix",
    "criticalProbValue" -> "criticalProbVal",
    "outCorrMatrix" -> "printCorrelationMatrix",
    "outExpParam" -> "printExpParam",
    "outGeneralEstimableFunction" -> "printGEF",
    "outConstrastCoefMatrix" -> "printLMatrix",
    "outCovMatrix" -> "outputCovMatrix",
    "paramLambda" -> "lambda",
    "paramLambda1" -> "lambda1",
    "paramLambda2" -> "lambda2"
    )

  /**
   * Every param below is built with this class as parent and an empty doc string. None of them
   * gets a default in this class except outOriginalDatamodel, so an unset param has no value in
   * the extracted param map.
   */
  val useTrials = new BooleanParam(this, "useTrials", "")
  val trialsField = new Param[String](this, "trialsField", "")
  val recordIDField = new Param[String](this, "recordIDField", "")
  val trialsValue = new IntParam(this, "trialsValue", "")
  val targetSortOrder = new Param[String](this, "targetSortOrder", "")
  val targetRefLevel = new Param[String](this, "targetRefLevel", "")
  val targetRefLevelValue = new Param[String](this, "targetRefLevelValue", "")
  /**
   * freqField and regrWeightField are both renamed by paramNameMap, to frequencyWeightField and
   * regressionWeightField.
   */
  val freqField = new Param[String](this, "freqField", "")
  val regrWeightField = new Param[String](this, "regrWeightField", "")
  val factorSortOrder = new Param[String](this, "factorSortOrder", "")
  val offsetField = new Param[String](this, "offsetField", "")
  val offsetValue = new DoubleParam(this, "offsetValue", "")
  val intercept = new BooleanParam(this, "intercept", "")
  private val effectTrans = new BooleanParam(this, "effectTrans", "")
  /**
   * EffectsParam holds a List[Effect], as setEffects shows. This class does not check the list for
   * emptiness or duplicate entries.
   */
  val effects = new EffectsParam(this, "effects", "")
  val distribution = new Param[String](this, "distribution", "")
  val linkFunction = new Param[String](this, "linkFunction", "")
  val tweedieParam = new DoubleParam(this, "tweedieParam", "")
  val linkParam = new DoubleParam(this, "linkParam", "")
  val hessianMethod = new Param[String](this, "hessianMethod", "")
  /**
   * scaleParamEst is a string and scaleParamFixedValue a double. paramNameMap renames both,
   * replacing Param with Para, and the negBinomAnc pair below is renamed too.
   */
  val scaleParamEst = new Param[String](this, "scaleParamEst", "")
  val scaleParamFixedValue = new DoubleParam(this, "scaleParamFixedValue", "")
  val negBinomAncParamEst = new Param[String](this, "negBinomAncParamEst", "")
  val negBinomAncFixedValue = new DoubleParam(this, "negBinomAncFixedValue", "")
  private val paraEstInitialValues = new DoubleArrayParam(this, "paraEstInitialValues", "")
  val maxIter = new IntParam(this, "maxIter", "")
  /**
   * paramNameMap renames numFisherIter to nFisherIter, but maxIter above has no entry.
   */
  val numFisherIter = new IntParam(this, "numFisherIter", "")
  /**
   * The switches, criteria and abs-change flags below come in objFun, param and hessian triples.
   * Of these, paramNameMap renames only the three double criteria, e.g. objFunConvergCriterion to
   * objFunConverCrit.
   */
  val useParamCriterion = new BooleanParam(this, "useParamCriterion", "")
  val useHessianCriterion = new BooleanParam(this, "useHessianCriterion", "")
  val useObjFunCriterion = new BooleanParam(this, "useObjFunCriterion", "")
  val objFunConvergCriterion = new DoubleParam(this, "objFunConvergCriterion", "")
  val paramConvergCriterion = new DoubleParam(this, "paramConvergCriterion", "")
  val hessianConvergCriterion = new DoubleParam(this, "hessianConvergCriterion", "")
  val objFunAbsChange = new BooleanParam(this, "objFunAbsChange", "")
  val paramAbsChange = new BooleanParam(this, "paramAbsChange", "")
  val hessianAbsChange = new BooleanParam(this, "hessianAbsChange", "")
  val maxStepHalving = new IntParam(this, "maxStepHalving", "")
  val iterHistoryPrintInterval = new IntParam(this, "iterHistoryPrintInterval", "")
  val testSingTol = new DoubleParam(this, "testSingTol", "")
  private val startingIter = new IntParam(this, "startingIter", "")
  private val randomSeed = new IntParam(this, "randomSeed", "")
  private val useRandomSeed = new BooleanParam(this, "useRandomSeed", "")
  /**
   * The upper-case val name is also the param name string, and CILevel has no paramNameMap entry.
   */
  val CILevel = new DoubleParam(this, "CILevel", "")
  /**
   * paramNameMap renames loglikelihoodType to LLType.
   */
  val loglikelihoodType = new Param[String](this, "loglikelihoodType", "")
  val analysisType = new Param[String](this, "analysisType", "")
  val autoComputeEMMEANS = new BooleanParam(this, "autoComputeEMMEANS", "")
  /**
   * EMMEANSParam holds a List[EMMEAN] set through setEMMEANS. autoComputeEMMEANS above is a
   * separate boolean, and nothing in this class links the two.
   */
  val EMMEANS = new EMMEANSParam(this, "EMMEANS", "")
  /**
   * Unlike the boolean out* flags, asympCovMatrix is a string param; paramNameMap maps it to
   * asympCovarMatrix.
   */
  val asympCovMatrix = new Param[String](this, "asympCovMatrix", "")
  /**
   * paramNameMap turns the out* booleans into print or output names. outConstrastCoefMatrix
   * becomes printLMatrix, outGeneralEstimableFunction becomes printGEF, outExpParam becomes
   * printExpParam and outCorrMatrix becomes printCorrelationMatrix. The key's spelling "Constrast"
   * must stay identical to this param name.
   */
  val outConstrastCoefMatrix = new BooleanParam(this, "outConstrastCoefMatrix", "")
  private val jobType = new Param[String](this, "jobType", "")
  val outGeneralEstimableFunction = new BooleanParam(this, "outGeneralEstimableFunction", "")
  val outExpParam = new BooleanParam(this, "outExpParam", "")
  val outCorrMatrix = new BooleanParam(this, "outCorrMatrix", "")
  val plotCutPointNum = new IntParam(this, "plotCutPointNum", "")
  val plotBinThreshold = new IntParam(this, "plotBinThreshold", "")
  private val plotMaxFacBinNum = new IntParam(this, "plotMaxFacBinNum", "")
  private val numOfExportedOutlier = new IntParam(this, "numOfExportedOutlier", "")
  /**
   * Of this pair only criticalProbValue is renamed, to criticalProbVal; criticalProbType has no
   * entry.
   */
  val criticalProbType = new Param[String](this, "criticalProbType", "")
  val criticalProbValue = new DoubleParam(this, "criticalProbValue", "")
  private val rocProbMaxNum = new IntParam(this, "rocProbMaxNum", "")
  /**
   * Of the four conduct* switches, only conductDiagnosePlot is in paramNameMap, as
   * conductDiagPlot.
   */
  val conductRocCurve = new BooleanParam(this, "conductRocCurve", "")
  val conductTrendAnalysis = new BooleanParam(this, "conductTrendAnalysis", "")
  val conductInflOutliers = new BooleanParam(this, "conductInflOutliers", "")
  val conductDiagnosePlot = new BooleanParam(this, "conductDiagnosePlot", "")
  private val sampleThres = new IntParam(this, "sampleThres", "")
  private val simpleSampleSize = new IntParam(this, "simpleSampleSize", "")
  private val stratifiedSampleSize = new IntParam(this, "stratifiedSampleSize", "")
  val useVariableSelection = new BooleanParam(this, "useVariableSelection", "")
  val detectTwoWayInteraction = new BooleanParam(this, "detectTwoWayInteraction", "")
  private val varSelectCritIn = new Param[String](this, "varSelectCritIn", "")
  private val varSelectCritOut = new Param[String](this, "varSelectCritOut", "")
  private val effectEntryTol = new DoubleParam(this, "effectEntryTol", "")
  private val FStatCritIn = new DoubleParam(this, "FStatCritIn", "")
  private val FStatCritOut = new DoubleParam(this, "FStatCritOut", "")
  private val varSelectMaxEffect = new IntParam(this, "varSelectMaxEffect", "")
  private val varSelectMaxStep = new IntParam(this, "varSelectMaxStep", "")
  private val varSelectRule = new Param[String](this, "varSelectRule", "")
  private val interEffMaxInnerIters = new IntParam(this, "interEffMaxInnerIters", "")
  private val interEffMaxOuterIters = new IntParam(this, "interEffMaxOuterIters", "")
  private val interEffDetecStopTol = new DoubleParam(this, "interEffDetecStopTol", "")
  private val llRatioTestSigLevel = new DoubleParam(this, "llRatioTestSigLevel", "")
  private val interEffConductThres = new IntParam(this, "interEffConductThres", "")
  private val interEffSelectThres = new IntParam(this, "interEffSelectThres", "")
  private val maxParamNum = new IntParam(this, "maxParamNum", "")
  private val autoDetecStopTol = new DoubleParam(this, "autoDetecStopTol", "")
  private val autoDetecMaxIter = new IntParam(this, "autoDetecMaxIter", "")
  private val m3 = new IntParam(this, "m3", "")
  private val m4 = new IntParam(this, "m4", "")
  /**
   * paramNameMap renames outCovMatrix to outputCovMatrix.
   */
  val outCovMatrix = new BooleanParam(this, "outCovMatrix", "")
  /**
   * This param is protected rather than private. It is the only param in this class with a
   * default.
   */
  protected val outOriginalDatamodel = new BooleanParam(this, "outOriginalDatamodel", "")
  // This call must follow the val above. Class-body vals initialise in order, so calling
  // setDefault earlier would pass a null param. With the default in place the param reads true
  // until it is set, and this class has no setter for it.
  setDefault(outOriginalDatamodel, true)
  private val outputPMML4_0 = new BooleanParam(this, "outputPMML4.0", "")
  /**
   * largePThreshold is an Int with no paramNameMap entry and no default.
   */
  val largePThreshold = new IntParam(this, "largePThreshold", "")
  val variableSelectionMethod = new Param[String](this, "variableSelectionMethod", "")
  /**
   * This boolean sits beside the three lambda doubles, but this class sets no link between them,
   * so the lambdas can be set while it is false or unset.
   */
  val userSpecPenaltyParams = new BooleanParam(this, "userSpecPenaltyParams", "")
  /**
   * The three lambda params are renamed by dropping the param prefix. paramLambda becomes lambda,
   * paramLambda1 becomes lambda1 and paramLambda2 becomes lambda2.
   */
  val paramLambda = new DoubleParam(this, "paramLambda", "")
  val paramLambda1 = new DoubleParam(this, "paramLambda1", "")
  val paramLambda2 = new DoubleParam(this, "paramLambda2", "")
  private val lambdaWarmSelection = new BooleanParam(this, "lambdaWarmSelection", "")
  private val numOfLambdaSearchPoints = new IntParam(this, "numOfLambdaSearchPoints", "")

  /**
   * Each setter stores one value through Spark's set, which returns this, so calls chain, e.g.
   * GeneralizedLinear().setDistribution(d).setMaxIter(n). The params are built without validators,
   * so any value of the right type is accepted, including zero or negative counts.
   */
  def setUseTrials(value: Boolean): GeneralizedLinear = set(useTrials, value)
  def setTrialsField(value: String): GeneralizedLinear = set(trialsField, value)
  def setRecordIDField(value: String): GeneralizedLinear = set(recordIDField, value)
  def setTrialsValue(value: Int): GeneralizedLinear = set(trialsValue, value)
  def setTargetSortOrder(value: String): GeneralizedLinear = set(targetSortOrder, value)
  def setTargetRefLevel(value: String): GeneralizedLinear = set(targetRefLevel, value)
  def setTargetRefLevelValue(value: String): GeneralizedLinear = set(targetRefLevelValue, value)
  def setFreqField(value: String): GeneralizedLinear = set(freqField, value)
  def setRegrWeightField(value: String): GeneralizedLinear = set(regrWeightField, value)
  def setFactorSortOrder(value: String): GeneralizedLinear = set(factorSortOrder, value)
  def setOffsetField(value: String): GeneralizedLinear = set(offsetField, value)
  def setOffsetValue(value: Double): GeneralizedLinear = set(offsetValue, value)
  def setIntercept(value: Boolean): GeneralizedLinear = set(intercept, value)
  private def setEffectTrans(value: Boolean): GeneralizedLinear = set(effectTrans, value)
  /**
   * setEffects and setEMMEANS take immutable Lists, so the stored list itself cannot change after
   * it is set.
   */
  def setEffects(value: List[Effect]): GeneralizedLinear = set(effects, value)
  def setDistribution(value: String): GeneralizedLinear = set(distribution, value)
  def setLinkFunction(value: String): GeneralizedLinear = set(linkFunction, value)
  def setTweedieParam(value: Double): GeneralizedLinear = set(tweedieParam, value)
  def setLinkParam(value: Double): GeneralizedLinear = set(linkParam, value)
  def setHessianMethod(value: String): GeneralizedLinear = set(hessianMethod, value)
  def setScaleParamEst(value: String): GeneralizedLinear = set(scaleParamEst, value)
  def setScaleParamFixedValue(value: Double): GeneralizedLinear = set(scaleParamFixedValue, value)
  def setNegBinomAncParamEst(value: String): GeneralizedLinear = set(negBinomAncParamEst, value)
  def setNegBinomAncFixedValue(value: Double): GeneralizedLinear = set(negBinomAncFixedValue, value)
  private def setParaEstInitialValues(value: Array[Double]): GeneralizedLinear = set(paraEstInitialValues, value)
  /**
   * maxIter and numFisherIter take any Int; no bounds or ordering between them is checked here.
   */
  def setMaxIter(value: Int): GeneralizedLinear = set(maxIter, value)
  def setNumFisherIter(value: Int): GeneralizedLinear = set(numFisherIter, value)
  def setUseParamCriterion(value: Boolean): GeneralizedLinear = set(useParamCriterion, value)
  def setUseHessianCriterion(value: Boolean): GeneralizedLinear = set(useHessianCriterion, value)
  def setUseObjFunCriterion(value: Boolean): GeneralizedLinear = set(useObjFunCriterion, value)
  def setObjFunConvergCriterion(value: Double): GeneralizedLinear = set(objFunConvergCriterion, value)
  def setParamConvergCriterion(value: Double): GeneralizedLinear = set(paramConvergCriterion, value)
  def setHessianConvergCriterion(value: Double): GeneralizedLinear = set(hessianConvergCriterion, value)
  def setObjFunAbsChange(value: Boolean): GeneralizedLinear = set(objFunAbsChange, value)
  def setParamAbsChange(value: Boolean): GeneralizedLinear = set(paramAbsChange, value)
  def setHessianAbsChange(value: Boolean): GeneralizedLinear = set(hessianAbsChange, value)
  def setMaxStepHalving(value: Int): GeneralizedLinear = set(maxStepHalving, value)
  def setIterHistoryPrintInterval(value: Int): GeneralizedLinear = set(iterHistoryPrintInterval, value)
  def setTestSingTol(value: Double): GeneralizedLinear = set(testSingTol, value)
  private def setStartingIter(value: Int): GeneralizedLinear = set(startingIter, value)
  private def setRandomSeed(value: Int): GeneralizedLinear = set(randomSeed, value)
  private def setUseRandomSeed(value: Boolean): GeneralizedLinear = set(useRandomSeed, value)
  /**
   * setCILevel accepts any Double; a range such as between 0 and 100 or between 0 and 1 is not
   * enforced by this class.
   */
  def setCILevel(value: Double): GeneralizedLinear = set(CILevel, value)
  def setLoglikelihoodType(value: String): GeneralizedLinear = set(loglikelihoodType, value)
  def setAnalysisType(value: String): GeneralizedLinear = set(analysisType, value)
  def setAutoComputeEMMEANS(value: Boolean): GeneralizedLinear = set(autoComputeEMMEANS, value)
  /**
   * Passing a new list replaces the earlier one rather than appending to it, since set overwrites
   * the param's value.
   */
  def setEMMEANS(value: List[EMMEAN]): GeneralizedLinear = set(EMMEANS, value)
  def setAsympCovMatrix(value: String): GeneralizedLinear = set(asympCovMatrix, value)
  def setOutConstrastCoefMatrix(value: Boolean): GeneralizedLinear = set(outConstrastCoefMatrix, value)
  private def setJobType(value: String): GeneralizedLinear = set(jobType, value)
  def setOutGeneralEstimableFunction(value: Boolean): GeneralizedLinear = set(outGeneralEstimableFunction, value)
  def setOutExpParam(value: Boolean): GeneralizedLinear = set(outExpParam, value)
  def setOutCorrMatrix(value: Boolean): GeneralizedLinear = set(outCorrMatrix, value)
  def setPlotCutPointNum(value: Int): GeneralizedLinear = set(plotCutPointNum, value)
  def setPlotBinThreshold(value: Int): GeneralizedLinear = set(plotBinThreshold, value)
  private def setPlotMaxFacBinNum(value: Int): GeneralizedLinear = set(plotMaxFacBinNum, value)
  private def setNumOfExportedOutlier(value: Int): GeneralizedLinear = set(numOfExportedOutlier, value)
  def setCriticalProbType(value: String): GeneralizedLinear = set(criticalProbType, value)
  def setCriticalProbValue(value: Double): GeneralizedLinear = set(criticalProbValue, value)
  private def setRocProbMaxNum(value: Int): GeneralizedLinear = set(rocProbMaxNum, value)
  def setConductRocCurve(value: Boolean): GeneralizedLinear = set(conductRocCurve, value)
  def setConductTrendAnalysis(value: Boolean): GeneralizedLinear = set(conductTrendAnalysis, value)
  def setConductInflOutliers(value: Boolean): GeneralizedLinear = set(conductInflOutliers, value)
  def setConductDiagnosePlot(value: Boolean): GeneralizedLinear = set(conductDiagnosePlot, value)
  private def setSampleThres(value: Int): GeneralizedLinear = set(sampleThres, value)
  private def setSimpleSampleSize(value: Int): GeneralizedLinear = set(simpleSampleSize, value)
  private def setStratifiedSampleSize(value: Int): GeneralizedLinear = set(stratifiedSampleSize, value)
  def setUseVariableSelection(value: Boolean): GeneralizedLinear = set(useVariableSelection, value)
  def setDetectTwoWayInteraction(value: Boolean): GeneralizedLinear = set(detectTwoWayInteraction, value)
  private def setVarSelectCritIn(value: String): GeneralizedLinear = set(varSelectCritIn, value)
  private def setVarSelectCritOut(value: String): GeneralizedLinear = set(varSelectCritOut, value)
  private def setEffectEntryTol(value: Double): GeneralizedLinear = set(effectEntryTol, value)
  private def setFStatCritIn(value: Double): GeneralizedLinear = set(FStatCritIn, value)
  private def setFStatCritOut(value: Double): GeneralizedLinear = set(FStatCritOut, value)
  private def setVarSelectMaxEffect(value: Int): GeneralizedLinear = set(varSelectMaxEffect, value)
  private def setVarSelectMaxStep(value: Int): GeneralizedLinear = set(varSelectMaxStep, value)
  private def setVarSelectRule(value: String): GeneralizedLinear = set(varSelectRule, value)
  private def setInterEffMaxInnerIters(value: Int): GeneralizedLinear = set(interEffMaxInnerIters, value)
  private def setInterEffMaxOuterIters(value: Int): GeneralizedLinear = set(interEffMaxOuterIters, value)
  private def setInterEffDetecStopTol(value: Double): GeneralizedLinear = set(interEffDetecStopTol, value)
  private def setLlRatioTestSigLevel(value: Double): GeneralizedLinear = set(llRatioTestSigLevel, value)
  private def setInterEffConductThres(value: Int): GeneralizedLinear = set(interEffConductThres, value)
  private def setInterEffSelectThres(value: Int): GeneralizedLinear = set(interEffSelectThres, value)
  private def setMaxParamNum(value: Int): GeneralizedLinear = set(maxParamNum, value)
  private def setAutoDetecStopTol(value: Double): GeneralizedLinear = set(autoDetecStopTol, value)
  private def setAutoDetecMaxIter(value: Int): GeneralizedLinear = set(autoDetecMaxIter, value)
  private def setM3(value: Int): GeneralizedLinear = set(m3, value)
  private def setM4(value: Int): GeneralizedLinear = set(m4, value)
  /**
   * This setter changes the value that paramNameMap looks up under the key "outCovMatrix".
   */
  def setOutCovMatrix(value: Boolean): GeneralizedLinear = set(outCovMatrix, value)
  private def setOutputPMML4_0(value: Boolean): GeneralizedLinear = set(outputPMML4_0, value)
  /**
   * Like the other count setters, this stores the Int as given, with no range check.
   */
  def setLargePThreshold(value: Int): GeneralizedLinear = set(largePThreshold, value)
  def setVariableSelectionMethod(value: String): GeneralizedLinear = set(variableSelectionMethod, value)
  def setUserSpecPenaltyParams(value: Boolean): GeneralizedLinear = set(userSpecPenaltyParams, value)
  def setParamLambda(value: Double): GeneralizedLinear = set(paramLambda, value)
  def setParamLambda1(value: Double): GeneralizedLinear = set(paramLambda1, value)
  def setParamLambda2(value: Double): GeneralizedLinear = set(paramLambda2, value)
  private def setLambdaWarmSelection(value: Boolean): GeneralizedLinear = set(lambdaWarmSelection, value)
  private def setNumOfLambdaSearchPoints(value: Int): GeneralizedLinear = set(numOfLambdaSearchPoints, value)
}

/*
 * Create model object
 */
case class GeneralizedLinearModel(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("generalized-linear-score")) extends ImpleSPSSModel[GeneralizedLinearModel]
    with Scorer[GeneralizedLinearModel] with ParamsSpec with HasCommonParams with HasCategoricalParams with HasRegressionParams with HasPredictionCol {

  /**
   * Unlike the estimator, the model needs its manager passed in. copy reuses this model's manager,
   * takes a fresh uid from the constructor default, and then applies this model's params overlaid
   * by extra, in the same way as the estimator's copy. The params it carries come from the
   * mixed-in Has* traits plus those that makeScorer sets.
   */
  def copy(extra: ParamMap): GeneralizedLinearModel =
    new GeneralizedLinearModel(manager).setAllParams(extractParamMap(extra))
}
/**
 * Companion that mixes in SPSSDefaultReadable for the model type. It defines no apply, so a model
 * is built with new and a manager, as makeScorer does.
 */
object GeneralizedLinearModel extends SPSSDefaultReadable[GeneralizedLinearModel] with Serializable
