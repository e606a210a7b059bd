/*
 * Defines a Spark ML estimator for parametric survival regression and the model it produces for
 * scoring. The estimator is mostly a bag of typed Params, each with a fluent setter that stores
 * the value through set and returns the same instance for chaining. The protected hooks supply
 * fixed module and component identifiers and build the scoring model. makeScorer passes the
 * estimator's manager and uid to that model, which then reads the estimator's container state
 * under that uid. Both classes rebuild themselves in copy from the manager plus the merged param
 * map, and their companion objects supply loading through SPSSDefaultReadable.
 */
package com.ibm.spss.ml.survivalanalysis

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.survivalanalysis.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ParamsSpec
import org.apache.spark.ml.param.{BooleanParam, DoubleParam, IntParam, Param, ParamMap, StringArrayParam}
import org.apache.spark.ml.util.Identifiable

/**
 * Companion used for loading saved estimators and for creating one with all defaults.
 */
object ParametricRegression extends SPSSDefaultReadable[ParametricRegression] {
  /**
   * Uses both constructor defaults: a fresh LocalContainerManager and a random uid with the prefix
   * "param-regres-model".
   */
  def apply(): ParametricRegression = new ParametricRegression()
}

/**
 * The Parametric Regression algorithm. It extends from [[ImpleSPSSEstimator]],
 * will be trained with the given data and parameters,
 * and will generate the [[ParametricRegressionModel]] for scoring.
 *
 * @param manager the container manager used by spark local or spark cluster
 * @param uid the unique id
 */
case class ParametricRegression (override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("param-regres-model")) extends ImpleSPSSEstimator[ParametricRegressionModel]
  with AFEstimator[ParametricRegressionModel] with ParamsSpec {

  /**
   * Constant identifier paired with afComponentId; every instance returns the same string, so it
   * does not depend on any param.
   */
  protected def afModuleId: String = "lta"

  protected def afComponentId: String = "prm"

  /**
   * Builds a new instance that shares this manager but gets a fresh random uid, since only manager
   * is passed. extractParamMap merges this instance's set values with extra, and values in extra
   * win. Because makeScorer keys the model on uid, a copy's model looks up a different container
   * key than the original's.
   */
  override def copy(extra: ParamMap): ParametricRegression = {
    ParametricRegression(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The model shares this manager, and its single input container key is this estimator's uid,
   * which ties scoring to the state stored under that key. The running mode and the model-building
   * param map are passed through unchanged.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): ParametricRegressionModel = {
    ParametricRegressionModel(manager)
      .setInputContainerKeys(List(uid))
      .setRuningMode(runingMode)
      .setModelBuildingParamMap(modelParamMap)
  }

  // Param Variables and Setter

  // 1. Field Specs
  val beginField: Param[String] = new Param[String](this, "beginField", "")
  /**
   * Every Param in this class has an empty doc string, and none is given a default or a validator
   * here. A param that was never set is therefore absent from the map, and any value of the right
   * type is accepted without range checks.
   */
  def setBeginField(value: String): ParametricRegression = set(beginField, value)

  val endField: Param[String] = new Param[String](this, "endField", "")
  def setEndField(value: String): ParametricRegression = set(endField, value)

  val truncationField: Param[String] = new Param[String](this, "truncationField", "")
  def setTruncationField(value: String): ParametricRegression = set(truncationField, value)

  /**
   * Plain IntParam: zero or negative counts are not rejected at this level.
   */
  val numCutpoints: IntParam = new IntParam(this, "numCutpoints", "")
  def setNumCutpoints(value: Int): ParametricRegression = set(numCutpoints, value)

  val statusField: Param[String] = new Param[String](this, "statusField", "")
  def setStatusField(value: String): ParametricRegression = set(statusField, value)

  val freqField: Param[String] = new Param[String](this, "freqField", "")
  def setFreqField(value: String): ParametricRegression = set(freqField, value)

  val predictorFields: StringArrayParam = new StringArrayParam(this, "predictorFields", "")
  def setPredictorFields(value: Array[String]): ParametricRegression = set(predictorFields, value)

  val strataFields: StringArrayParam = new StringArrayParam(this, "strataFields", "")
  def setStrataFields(value: Array[String]): ParametricRegression = set(strataFields, value)

  val undefinedStatus: Param[String] = new Param[String](this, "undefinedStatus", "")
  def setUndefinedStatus(value: String): ParametricRegression = set(undefinedStatus, value)

  /**
   * Uses the custom DefinedStatusParam so that a structured DefinedStatus value, not a plain
   * string, can be stored.
   */
  val definedStatus: DefinedStatusParam = new DefinedStatusParam(this, "definedStatus", "")
  def setDefinedStatus(value: DefinedStatus): ParametricRegression = set(definedStatus, value)

  val statusConflictTreatment: Param[String] = new Param[String](this, "statusConflictTreatment", "")
  def setStatusConflictTreatment(value: String): ParametricRegression = set(statusConflictTreatment, value)

  val intervalConflictTreatment: Param[String] = new Param[String](this, "intervalConflictTreatment", "")
  def setIntervalConflictTreatment(value: String): ParametricRegression = set(intervalConflictTreatment, value)

  /**
   * Both the param and its setter are private, so outside code has no setter for this value on
   * this class.
   */
  private val customerFieldsList: StringArrayParam = new StringArrayParam(this, "customerFieldsList", "")
  private def setCustomerFieldsList(value: Array[String]): ParametricRegression = set(customerFieldsList, value)

  // 2. Build Options
  // 2.1 General
  val subjectField: Param[String] = new Param[String](this, "subjectField", "")
  /**
   * Subject and interval fields are stored as plain names; nothing here checks that they match
   * columns in the data.
   */
  def setSubjectField(value: String): ParametricRegression = set(subjectField, value)

  val intervalField: Param[String] = new Param[String](this, "intervalField", "")
  def setIntervalField(value: String): ParametricRegression = set(intervalField, value)

  val distribution: Param[String] = new Param[String](this, "distribution", "")
  def setDistribution(value: String): ParametricRegression = set(distribution, value)

  /**
   * The setter is named setCachedRecords while the param is cacheRecords. Search by both names
   * when tracing it.
   */
  private val cacheRecords: BooleanParam = new BooleanParam(this, "cacheRecords", "")
  private def setCachedRecords(value: Boolean): ParametricRegression = set(cacheRecords, value)

  val strataMissingTreatment: Param[String] = new Param[String](this, "strataMissingTreatment", "")
  def setStrataMissingTreatment(value: String): ParametricRegression = set(strataMissingTreatment, value)

  // 2.2 Model
  val outRatioTest: BooleanParam = new BooleanParam(this, "outRatioTest", "")
  /**
   * The boolean output switches in this class are stored as plain flags with no defaults; an unset
   * flag stays absent, not false.
   */
  def setOutRatioTest(value: Boolean): ParametricRegression = set(outRatioTest, value)

  val namePMMLCumHazard: Param[String] = new Param[String](this, "namePMMLCumHazard", "")
  def setNamePMMLCumHazard(value: String): ParametricRegression = set(namePMMLCumHazard, value)

  // 2.3 Estimation
  val distSelCriterion: Param[String] = new Param[String](this, "distSelCriterion", "")
  def setDistSelCriterion(value: String): ParametricRegression = set(distSelCriterion, value)

  val featureSelection: BooleanParam = new BooleanParam(this, "featureSelection", "")
  def setFeatureSelection(value: Boolean): ParametricRegression = set(featureSelection, value)

  // 3. Output
  // 3.1 Statistics
  val outPrediction: BooleanParam = new BooleanParam(this, "outPrediction", "")
  def setOutPrediction(value: Boolean): ParametricRegression = set(outPrediction, value)

  /**
   * Accepts any Double, including values outside the 0 to 1 range that a confidence level would
   * normally take; any bounds check must happen downstream.
   */
  val CILevel: DoubleParam = new DoubleParam(this, "CILevel", "")
  def setCILevel(value: Double): ParametricRegression = set(CILevel, value)

  val sigLevelLLRatioTest: DoubleParam = new DoubleParam(this, "sigLevelLLRatioTest", "")
  def setSigLevelLLRatioTest(value: Double): ParametricRegression = set(sigLevelLLRatioTest, value)

  val computeGoF: BooleanParam = new BooleanParam(this, "computeGoF", "")
  def setComputeGoF(value: Boolean): ParametricRegression = set(computeGoF, value)

  // 3.2 Advanced
  val maxIter: IntParam = new IntParam(this, "maxIter", "")
  def setMaxIter(value: Int): ParametricRegression = set(maxIter, value)

  /**
   * Three private boolean switches each pair with a private change-type string and a private
   * threshold, one set each for the objective function, the parameters and the Hessian.
   */
  private val checkObjFunCrit: BooleanParam = new BooleanParam(this, "checkObjFunCrit", "")
  private def setCheckObjFunCrit(value: Boolean): ParametricRegression = set(checkObjFunCrit, value)

  private val checkParamCrit: BooleanParam = new BooleanParam(this, "checkParamCrit", "")
  private def setCheckParamCrit(value: Boolean): ParametricRegression = set(checkParamCrit, value)

  private val checkHessianCrit: BooleanParam = new BooleanParam(this, "checkHessianCrit", "")
  private def setCheckHessianCrit(value: Boolean): ParametricRegression = set(checkHessianCrit, value)

  private val objFunCriteriaChangeType: Param[String] = new Param[String](this, "objFunCriteriaChangeType", "")
  private def setObjFunCriteriaChangeType(value: String): ParametricRegression = set(objFunCriteriaChangeType, value)

  private val paramCriteriaChangeType: Param[String] = new Param[String](this, "paramCriteriaChangeType", "")
  private def setParamCriteriaChangeType(value: String): ParametricRegression = set(paramCriteriaChangeType, value)

  private val hessianCriteriaChangeType: Param[String] = new Param[String](this, "hessianCriteriaChangeType", "")
  private def setHessianCriteriaChangeType(value: String): ParametricRegression = set(hessianCriteriaChangeType, value)

  private val objFunConverCrit: DoubleParam = new DoubleParam(this, "objFunConverCrit", "")
  private def setObjFunConverCrit(value: Double): ParametricRegression = set(objFunConverCrit, value)

  private val paramConverCrit: DoubleParam = new DoubleParam(this, "paramConverCrit", "")
  private def setParamConverCrit(value: Double): ParametricRegression = set(paramConverCrit, value)

  private val hessianConverCrit: DoubleParam = new DoubleParam(this, "hessianConverCrit", "")
  private def setHessianConverCrit(value: Double): ParametricRegression = set(hessianConverCrit, value)

  val outIterHistory: BooleanParam = new BooleanParam(this, "outIterHistory", "")
  def setOutIterHistory(value: Boolean): ParametricRegression = set(outIterHistory, value)

  /**
   * Initial values are held as strings, not numbers, so parsing them is left to whatever consumes
   * the param map.
   */
  private val initialValues: StringArrayParam = new StringArrayParam(this, "initialValues", "")
  private def setInitialValues(value: Array[String]): ParametricRegression = set(initialValues, value)

  val defaultScale: BooleanParam = new BooleanParam(this, "defaultScale", "")
  def setDefaultScale(value: Boolean): ParametricRegression = set(defaultScale, value)

  /**
   * Absolute and relative epsilons are separate private DoubleParams with no ordering or sign
   * constraint between them.
   */
  private val epsilonAbs: DoubleParam = new DoubleParam(this, "epsilonAbs", "")
  private def setEpsilonAbs(value: Double): ParametricRegression = set(epsilonAbs, value)

  private val epsilonRel: DoubleParam = new DoubleParam(this, "epsilonRel", "")
  private def setEpsilonRel(value: Double): ParametricRegression = set(epsilonRel, value)

  /**
   * Stored as a String, not a DoubleParam, unlike the other numeric settings in this section.
   */
  val initFrailtyVariance: Param[String] = new Param[String](this, "initFrailtyVariance", "")
  def setInitFrailtyVariance(value: String): ParametricRegression = set(initFrailtyVariance, value)

  val predictorNumThreshold: IntParam = new IntParam(this, "predictorNumThreshold", "")
  def setPredictorNumThreshold(value: Int): ParametricRegression = set(predictorNumThreshold, value)

  /**
   * The boolean switch, the single field name in sepLineField and the structured list in
   * sepLineReplaceFields are independent params; setting one does not set the others.
   */
  val sepLineReplace: BooleanParam = new BooleanParam(this, "sepLineReplace", "")
  def setSepLineReplace(value: Boolean): ParametricRegression = set(sepLineReplace, value)

  val sepLineField: Param[String] = new Param[String](this, "sepLineField", "")
  def setSepLineField(value: String): ParametricRegression = set(sepLineField, value)

  val frailtyDistribution: Param[String] = new Param[String](this, "frailtyDistribution", "")
  def setFrailtyDistribution(value: String): ParametricRegression = set(frailtyDistribution, value)

  // 4. Survival Curves
  val outSurvivalCurves: BooleanParam = new BooleanParam(this, "outSurvivalCurves", "")
  def setOutSurvivalCurves(value: Boolean): ParametricRegression = set(outSurvivalCurves, value)

  /**
   * Plain IntParam with no lower bound enforced here.
   */
  val curvePointNum: IntParam = new IntParam(this, "curvePointNum", "")
  def setCurvePointNum(value: Int): ParametricRegression = set(curvePointNum, value)

  // 5. Export Model PMML File
  val namePMMLTime: Param[String] = new Param[String](this, "namePMMLTime", "")
  def setNamePMMLTime(value: String): ParametricRegression = set(namePMMLTime, value)

  val namePMMLSurvival: Param[String] = new Param[String](this, "namePMMLSurvival", "")
  def setNamePMMLSurvival(value: String): ParametricRegression = set(namePMMLSurvival, value)

  val namePMMLHazard: Param[String] = new Param[String](this, "namePMMLHazard", "")
  def setNamePMMLHazard(value: String): ParametricRegression = set(namePMMLHazard, value)

  // 6. SepLineReplace
  val sepLineReplaceFields: SepLineReplaceFieldsParam = new SepLineReplaceFieldsParam(this, "sepLineReplaceFields", "")
  def setSepLineReplaceFields(value: List[SepLineReplaceFields]): ParametricRegression = set(sepLineReplaceFields, value)

}

/**
 * The Parametric Regression Model will be generated after the algorithm is trained.
 * It extends from [[ImpleSPSSModel]], and will be used for model scoring.
 *
 * @param manager The container manager used by spark local or spark cluster
 * @param uid the unique identifier
 */
case class ParametricRegressionModel (override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("param-regres-model-score")) extends ImpleSPSSModel[ParametricRegressionModel]
  with Scorer[ParametricRegressionModel] with HasCommonParams {

  /**
   * Same rebuild pattern as the estimator's copy. The manager is carried over, while the uid is
   * regenerated with the prefix "param-regres-model-score", and values in extra override the
   * current ones.
   */
  override def copy(extra: ParamMap): ParametricRegressionModel = {
    ParametricRegressionModel(manager).setAllParams(extractParamMap(extra))
  }
}

/**
 * Companion for loading saved models. It has no apply, so callers must construct the model with an
 * explicit manager, as makeScorer does.
 */
object ParametricRegressionModel extends SPSSDefaultReadable[ParametricRegressionModel]
