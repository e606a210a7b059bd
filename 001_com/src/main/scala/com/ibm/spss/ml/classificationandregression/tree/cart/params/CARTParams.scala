/*
 * Declares the tuning parameters of a CART decision tree as Spark ML Params, each with a default
 * and, for most numeric ones, a validator that checks values when they are set. Parameters are
 * declared as vals and their defaults are registered right after with setDefault, so reading one
 * through $() returns the set value or else that default. Shared column and weight params come
 * from the mixed-in traits, and this trait adds or overrides defaults on top of them. Typed
 * getters and setters further down wrap $() and set() and return this.type for chaining.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.params

import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCosts
import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCostsParam
import com.ibm.spss.ml.classificationandregression.ensemble.params.PriorProbability
import com.ibm.spss.ml.classificationandregression.ensemble.params.PriorProbabilityParam
import com.ibm.spss.ml.common.HasProbabilityCol
import com.ibm.spss.ml.common.HasProbabilityParams
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.param._
import org.apache.spark.Logging
import com.ibm.spss.ml.common.HasPredictionCol

/**
 * Visible only inside the tree package; the body runs after the mixed-in traits, so its setDefault
 * calls override any defaults those traits register.
 */
private[tree] trait CARTParams extends Params with Logging with HasFreqField
  with HasAnalysisWeightField with HasFeaturesCol with HasLabelCol with HasPredictionCol with HasProbabilityCol
  with HasProbabilityParams with CARTDPParams {
  
  /**
   * No validator, so any string is accepted; setTargetField writes both this param and labelCol so
   * the two stay equal.
   */
  val targetField: Param[String] = new Param[String](this, "targetField", "Target field name")
  setDefault(targetField, "label")
  
  val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "A list of input fields")
  setDefault(inputFieldList, Array[String]())
  
  /**
   * Fraction on a 0 to 1 scale with 1 excluded, so 1.0 is rejected while 0.0 is accepted; the
   * default 0.3 is thirty percent.
   */
  final val overFitPreventionPct: DoubleParam = new DoubleParam(this, "overFitPreventionPct", "Overfitting prevention percentage",
    ParamValidators.inRange(0, 1, lowerInclusive = true, upperInclusive = false))
  setDefault(overFitPreventionPct, 0.3)
  
  /**
   * The default is an empty list, and the same holds for priorProbability below.
   */
  final val misclassificationCosts: MisclassificationCostsParam = new MisclassificationCostsParam(this, "misclassificationCosts", "Misclassification Cost")
  setDefault(misclassificationCosts, List[MisclassificationCosts]())
  
  final val priorProbability: PriorProbabilityParam = new PriorProbabilityParam(this, "priorProbability", "Target category prior probability")
  setDefault(priorProbability, List[PriorProbability]())
  
  final val adjustPriors: BooleanParam = new BooleanParam(this, "adjustPriors", "")
  setDefault(adjustPriors, false)
  
  /**
   * No validator, so a misspelled criterion passes here and is only caught, if at all, where the
   * value is read.
   */
  final val splitCriterion: Param[String] = new Param[String](this, "splitCriterion", "Split criterion for growing tree")
  setDefault(splitCriterion, "Auto")
  
  /**
   * Both ends are included, so depths 1 through 15 pass and 16 is rejected.
   */
  final val maxTreeDepth: IntParam = new IntParam(this, "maxTreeDepth", "Stop rule: Max tree depths",
      ParamValidators.inRange(1, 15, lowerInclusive = true, upperInclusive = true))
  setDefault(maxTreeDepth, 5)
  
  /**
   * Only the two listed strings pass; the minimum node sizes below come in percentage and absolute
   * pairs, and this value names one of those two forms.
   */
  val nodeSizeType: Param[String] = new Param[String](this, "nodeSizeType", "", ParamValidators.inArray[String](Array("percentage", "absolute")))
  setDefault(nodeSizeType, "percentage")
  
  /**
   * Unlike overFitPreventionPct, this percentage is on a 1 to 100 scale, so the default 2.0 means
   * two percent and a value such as 0.5 is rejected.
   */
  val minParentCasesPct: DoubleParam = new DoubleParam(this, "minParentCasesPct", "",
    ParamValidators.inRange(1, 100, lowerInclusive = true, upperInclusive = true))
  setDefault(minParentCasesPct, 2.0)
  
  /**
   * Strictly greater than zero, so 0 is rejected; the default is 100 cases.
   */
  val minParentCasesAbs: IntParam = new IntParam(this, "minParentCasesAbs", "", ParamValidators.gt(0))
  setDefault(minParentCasesAbs, 100)
  
  /**
   * Same 1 to 100 scale as minParentCasesPct; the default child minimum of 1.0 is half the default
   * parent minimum.
   */
  val minChildCasesPct: DoubleParam = new DoubleParam(this, "minChildCasesPct", "", 
      ParamValidators.inRange(1, 100, lowerInclusive = true, upperInclusive = true))
  setDefault(minChildCasesPct, 1.0)
  
  val minChildCasesAbs: IntParam = new IntParam(this, "minChildCasesAbs", "", ParamValidators.gt(0))
  setDefault(minChildCasesAbs, 50)
  
  /**
   * Open interval, so neither 0 nor 1 can be set; the smallest allowed change is just above zero.
   */
  final val minImpurityChange: DoubleParam = new DoubleParam(this, "minImpurityChange", "", 
      ParamValidators.inRange(0, 1, lowerInclusive = false, upperInclusive = false))
  setDefault(minImpurityChange, 0.0001)
  
  /**
   * Open interval between 0 and 1, so both 0 and 1 are rejected.
   */
  val sigLevel: DoubleParam = new DoubleParam(this, "sigLevel", "", 
      ParamValidators.inRange(0, 1, lowerInclusive = false, upperInclusive = false))
  setDefault(sigLevel, 0.05)
  
  /**
   * No validator, so any string, including the default, is accepted.
   */
  val targetClass: Param[String] = new Param[String](this, "targetClass", "")
  setDefault(targetClass, "")
  
  /**
   * The param's name string differs from the val name; Spark looks params up by that string, so
   * changing it changes the param's identity.
   */
  val interestingnessWeight: DoubleArrayParam = new DoubleArrayParam(this, "interestingnssWeight", "")
  setDefault(interestingnessWeight, Array.emptyDoubleArray)
  
  val pruneTree: BooleanParam = new BooleanParam(this, "pruneTree", "")
  setDefault(pruneTree, true)

  /**
   * Paired with maxRiskDiff below, whose default is 1.0.
   */
  val useMaxRiskDiff: BooleanParam = new BooleanParam(this, "useMaxRiskDiff", "")
  setDefault(useMaxRiskDiff, false)
  
  /**
   * Zero is allowed here (gtEq), unlike the strictly positive case counts.
   */
  val maxRiskDiff: DoubleParam = new DoubleParam(this, "maxRiskDiff", "", ParamValidators.gtEq(0))
  setDefault(maxRiskDiff, 1.0)
  
  val randomSeed: LongParam = new LongParam(this, "randomSeed", "")
  // The second literal is above Int.MaxValue and needs the L suffix; the Int is widened, so the
  // sum is the Long 2903881978 with no Int overflow.
  setDefault(randomSeed, 286680280 + 2617201698L)
  
  /**
   * On by default, while the two probability outputs below are switched off.
   */
  val outConfidence: BooleanParam = new BooleanParam(this, "outConfidence", "")
  setDefault(outConfidence, true)
  
  // Both params come from HasProbabilityParams; because this trait initialises after it, these
  // defaults replace whatever that trait registered.
  setDefault(outProbability, false); 
  setDefault(outProbabilityCategory, false)
  
  /**
   * Default column name for confidence output; setConfidenceCol returns CARTParams rather than
   * this.type, so chaining after it loses the concrete type.
   */
  val confidenceCol: Param[String] = new Param[String](this, "confidenceCol", "confidence column name")
  setDefault(confidenceCol, "confidence")
  
  /** @group setParam */
  def setLabelCol(value: String): this.type = setTargetField(value)
  
  /** @group getParam */
  def getTargetField: String = $(targetField)
  
  /** @group setParam */
  // Keeps labelCol in step with the target field.
  def setTargetField(value: String): this.type = { set(targetField, value); set(labelCol, value) }
  
  /** @group getParam */
  def getInputFieldList: Array[String] = $(inputFieldList)
  
  /** @group setParam */
  def setInputFieldList(value: Array[String]): this.type = set(inputFieldList, value)
  
  /** @group setParam */
  def setOverFitPreventionPct(value: Double): this.type = set(overFitPreventionPct, value)
  
  /** @group getParam */
  final def getOverFitPreventionPct: Double = $(overFitPreventionPct)
  
  /** @group setParam */
  def setMisclassificationCosts(value: List[MisclassificationCosts]): this.type = set(misclassificationCosts, value)
  
  /** @group getParam */
  final def getMisclassificationCosts: List[MisclassificationCosts] = $(misclassificationCosts)
  
  /** @group setParam */
  def setPriorProbability(value: List[PriorProbability]): this.type = set(priorProbability, value)
  
  /** @group getParam */
  final def getPriorProbability: List[PriorProbability] = $(priorProbability)
  
  /** @group setParam */
  def setAdjustPriors(value: Boolean): this.type = set(adjustPriors, value)
  
  /** @group getParam */
  final def getAdjustPriors: Boolean = $(adjustPriors)
  
  /** @group setParam */
  def setSplitCriterion(value: String): this.type = set(splitCriterion, value)
  
  /** @group getParam */
  final def getSplitCriterion: String = $(splitCriterion)
  
  /** @group setParam */
  def setMaxTreeDepth(value: Int): this.type = set(maxTreeDepth, value)
  
  /** @group getParam */
  final def getMaxTreeDepth: Int = $(maxTreeDepth)
  
  /** @group setParam */
  def setNodeSizeType(value: String): this.type = set(nodeSizeType, value)
  
  /** @group getParam */
  def getNodeSizeType: String = $(nodeSizeType)
  
  /** @group setParam */
  def setMinParentCasesPct(value: Double): this.type = set(minParentCasesPct, value)
  
  /** @group getParam */
  final def getMinParentCasesPct: Double = $(minParentCasesPct)
  
  /** @group setParam */
  def setMinParentCasesAbs(value: Int): this.type = set(minParentCasesAbs, value)
  
  /** @group getParam */
  final def getMinParentCasesAbs: Int = $(minParentCasesAbs)
  
  /** @group setParam */
  def setMinChildCasesPct(value: Double): this.type = set(minChildCasesPct, value)
  
  /** @group getParam */
  final def getMinChildCasesPct: Double = $(minChildCasesPct)
  
  /** @group setParam */
  def setMinChildCasesAbs(value: Int): this.type = set(minChildCasesAbs, value)
  
  /** @group getParam */
  final def getMinChildCasesAbs: Int = $(minChildCasesAbs)
  
  /** @group setParam */
  def setMinImpurityChange(value: Double): this.type = set(minImpurityChange, value)
  
  /** @group getParam */
  final def getMinImpurityChange: Double = $(minImpurityChange)
  
  /** @group setParam */
  def setSigLevel(value: Double): this.type = set(sigLevel, value)
  
  /** @group getParam */
  final def getSigLevel: Double = $(sigLevel)
  
  /** @group setParam */
  def setTargetClass(value: String): this.type = set(targetClass, value)
  
  /** @group getParam */
  final def getTargetClass: String = $(targetClass)
  
  /** @group setParam */
  def setInterestingnessWeight(value: Array[Double]): this.type = set(interestingnessWeight, value)
  
  /** @group getParam */
  final def getInterestingnessWeight: Array[Double] = $(interestingnessWeight)
  
  /** @group setParam */
  def setPruneTree(value: Boolean): this.type = set(pruneTree, value)
  
  /** @group getParam */
  final def getPruneTree: Boolean = $(pruneTree)
  
  /** @group setParam */
  def setUseMaxRiskDiff(value: Boolean): this.type = set(useMaxRiskDiff, value)
  
  /** @group getParam */
  final def getUseMaxRiskDiff: Boolean = $(useMaxRiskDiff)
  
  /** @group setParam */
  def setMaxRiskDiff(value: Double): this.type = set(maxRiskDiff, value)
  
  /** @group getParam */
  final def getMaxRiskDiff: Double = $(maxRiskDiff)
  
  /** @group setParam */
  def setRandomSeed(value: Long): this.type = set(randomSeed, value)
  
  /** @group getParam */
  final def getRandomSeed: Long = $(randomSeed)
  
  /** @group setParam */
  def setOutConfidence(value: Boolean): this.type = set(outConfidence, value)
  
  /** @group getParam */
  def getOutConfidence(): Boolean = $(outConfidence)
  
  /** @group setParam */
  def setConfidenceCol(colName : String): CARTParams = set(confidenceCol, colName)
  
  /** @group getParam */
  def getConfidenceCol: String = $(confidenceCol)
  
}
