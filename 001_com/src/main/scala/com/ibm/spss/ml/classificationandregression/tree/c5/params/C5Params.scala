/*
 * Declares the settings of a C5.0 tree learner as Spark ML params and gives each one a default
 * right away. Most params also carry a validator that fixes the range of values they accept.
 * Setters store a value with set and return this.type, so calls can be chained. Getters read with
 * $, which returns the value that was set or, failing that, the default. Beyond tree growth and
 * pruning, the params cover output switches and feature-filter thresholds. Column and field params
 * come from the mixed-in traits.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.params

import org.apache.spark.Logging
import org.apache.spark.ml.param._

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.classificationandregression.ensemble.params._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.common.params.ParamValidators

/**
 * Parameters for C5.0
 */
private[c5] trait C5Params extends Logging
  with HasTargetField with HasInputFieldList with HasFreqField with HasFeaturesCol with HasLabelCol
  with HasPredictionCol with HasProbabilityCol with HasProbabilityParams with HasAnalysisWeightField {
  /**
   * Misclassification costs
   */
  final val misclassificationCosts: MisclassificationCostsParam = new MisclassificationCostsParam(this,
    "misclassificationCosts", "Misclassification Cost")
  // An empty-list default means getMisclassificationCosts returns Nil rather than failing when no
  // costs were given.
  setDefault(misclassificationCosts, Nil)

  /**
   * Tree max depth (Default = 5)
   */
  final val maxTreeDepth = new IntParam(this, "maxTreeDepth", "Stop rule: Max tree depths",
      ParamValidators.inRange(1, 30, lowerInclusive = true, upperInclusive = true))
  // The validator accepts depths from 1 to 30 inclusive, so both 0 and 31 are rejected.
  setDefault(maxTreeDepth -> 5)
  /**
   * The maximum number of bins used for discretizing continuous features.
   * Must be >= 2 and >= number of categories in any categorical feature.
   * (Default = 500)
   */
  final val numBins: IntParam =
    // The validator checks only the lower bound: 1 is rejected, while 2, the default 500 and any
    // larger value pass.
    new IntParam(this, "numBins", "Max number of bins for" +
      " discretizing continuous features.  Must be >=2 and >= number of categories for any" +
      " categorical feature.", ParamValidators.gtEq(2))
  setDefault(numBins -> 500)
  /**
   * Category merge flag. The default is false.
   */
  final val categoryMerge = new BooleanParam(this, "categoryMerge",
    "Stop rule: Use percentage value for node size")
  setDefault(categoryMerge -> false)
  /**
   * Minimum number of cases for individual child nodes.
   * The default is 100 cases.
   */
  final val absMinNodeSize = new IntParam(this, "absMinNodeSize",
    "Stop rule: Min node size value", ParamValidators.gtEq(1))
  // Values of 1 and above pass the validator, so 0 is rejected; the default is 100.
  setDefault(absMinNodeSize -> 100)
  /**
   * Minimum size for individual child nodes, expressed as a percentage.
   * The default value is 2.
   */
  final val pctMinNodeSize = new DoubleParam(this, "pctMinNodeSize",
    "Stop rule: Min node size percentage", ParamValidators.inRange(0, 100, lowerInclusive = false, upperInclusive = true))
  // The range is open at 0 and closed at 100, so 0 is rejected and 100 is accepted. The default
  // 2.0 reads as two percent.
  setDefault(pctMinNodeSize -> 2.0)
  /**
   * Param for node size type
   */
  val nodeSizeType = new Param[String](this, "nodeSizeType", "Param for node size type",
    ParamValidators.inArray(Array("percentage", "absolute")))
  // Only the exact strings "percentage" and "absolute" pass inArray. Unlike most params here, this
  // one is not final.
  setDefault(nodeSizeType -> "percentage")
  /**
   * stop rule for max node size (default = 1000)
   */
  final val maxNodeSize = new IntParam(this, "maxNodeSize",
    "Stop rule: Param for max node size for stop rule.", ParamValidators.inRange(0, 100000, false, true))
  // The lower end is exclusive and the upper end inclusive, so 0 is rejected and 100000 is
  // accepted.
  setDefault(maxNodeSize -> 1000)
  /**
   * Significance level for grouping leaf nodes into final node (Default = 0.05)
   */
  val sigLevel = new DoubleParam(this, "sigLevel", "Param for significance level for grouping leaf nodes.",
    ParamValidators.inRange(0, 1, lowerInclusive = false, upperInclusive = false))
  // Both ends of the range are excluded, so neither 0 nor 1 is a valid significance level.
  setDefault(sigLevel -> 0.05)
  /**
   * Param for specifying target class analysis.
   */
  val targetClass = new Param[String](this, "targetClass",
    "Param for specifying target class analysis.")
  setDefault(targetClass -> "")
  /**
   * Param for specifying the weight of three sub-indices for overall interestingness computing
   */
  val interestingnessWeight = new DoubleArrayParam(this, "interestingnessWeight",
    " Param for specifying the weight of three sub-indices for overall interestingness computing.")
  // No validator is attached, so an array of any length passes, including the empty default.
  setDefault(interestingnessWeight -> Array())
  /**
   * Param for global prune
   * TRUE (default): Apply global pruning to the tree
   * FALSE: Do not apply global pruning
   */
  final val globalPrune = new BooleanParam(this, "globalPrune",
    "Param for global prune.")
  setDefault(globalPrune -> true)
  /**
   * confidence limit of tree pruning. Default value 0.25.
   */
  final val confidenceLimit: DoubleParam = new DoubleParam(this, "confidenceLimit",
    "Param for confidence limit of tree pruning.", ParamValidators.inRange(0, 1, true, true))
  // Unlike sigLevel, both ends are allowed here, so 0 and 1 are valid limits.
  setDefault(confidenceLimit -> 0.25)
  /**
   * Param for specifying whether output confidence. Default true
   */
  val outConfidence = new BooleanParam(this, "outConfidence",
    "Param for specifying whether output confidence.")
  setDefault(outConfidence -> true)
  /**
   * Param for specifying whether output input data. Default true
   */
  val outInputData = new BooleanParam(this, "outInputData",
    "Param for specifying whether output input data.")
  setDefault(outInputData -> true)

  // These two params are declared by a mixed-in trait. This trait changes both of their defaults
  // to false and exposes getters for them, but no setters.
  setDefault(outProbability -> false)
  setDefault(outProbabilityCategory -> false)
  /**
   * Param for confidence column name
   * used in model only
   */
  val confidenceCol = new Param[String](this, "confidenceCol", "confidence column name")
  // Unless overridden, the confidence output column is named "confidence".
  setDefault(confidenceCol, "confidence")
  /**
   * Feature selection params
   */
  final val catMajorityThreshold = new DoubleParam(
    this, "catMajorityThreshold", "Category filter threshold by majority", ParamValidators.inRange(0, 1, false, false))
  // The range is open at both ends, so the threshold must lie strictly between 0 and 1; the
  // default is 0.95.
  setDefault(catMajorityThreshold -> 0.95)

  final val catCountThreshold = new IntParam(this, "catCountThreshold", "Param for category count threshold",
    ParamValidators.gtEq(2))
  // The validator requires at least 2, and the default is 49.
  setDefault(catCountThreshold -> 49)

  final val absCVThreshold = new DoubleParam(
    this, "absCVThreshold", "Continuous filter threshold by coefficient", ParamValidators.inRange(0, 1, false, false))
  // Like catMajorityThreshold, this value must lie strictly between 0 and 1.
  setDefault(absCVThreshold -> 0.05)

  final val missingThreshold = new DoubleParam(
    this, "missingThreshold", "Missing value filter threshold", ParamValidators.inRange(0, 1, true, true))
  // Both ends are included, so 0 and 1 are valid; the default is 0.7.
  setDefault(missingThreshold -> 0.7)

  /**
   * Each setter returns this, so calls chain; for example setMaxTreeDepth(10).setNumBins(64)
   * changes two params on the same instance.
   */
  def setMisclassificationCosts(value: List[MisclassificationCosts]): this.type = set(misclassificationCosts, value)

  /**
   * The value comes from $, so a fresh instance yields the defaults; for example getMaxTreeDepth
   * returns 5.
   */
  final def getMisclassificationCosts: List[MisclassificationCosts] = $(misclassificationCosts)

  def setMaxTreeDepth(value: Int): this.type = set(maxTreeDepth, value)

  final def getMaxTreeDepth: Int = $(maxTreeDepth)

  def setNumBins(value: Int): this.type = set(numBins, value)

  final def getNumBins: Int = $(numBins)

  final def getCategoryMerge: Boolean = $(categoryMerge)

  def setCategoryMerge(value: Boolean): this.type = set(categoryMerge, value)

  def setAbsMinNodeSize(value: Int): this.type = set(absMinNodeSize, value)

  final def getAbsMinNodeSize: Int = $(absMinNodeSize)

  def setPctMinNodeSize(value: Double): this.type = set(pctMinNodeSize, value)

  final def getPctMinNodeSize: Double = $(pctMinNodeSize)

  def setNodeSizeType(value: String): this.type = set(nodeSizeType, value)

  /**
   * This getter is not final, unlike most getters here, so a subclass may override it.
   */
  def getNodeSizeType: String = $(nodeSizeType)

  def setMaxNodeSize(value: Int): this.type = set(maxNodeSize, value)

  final def getMaxNodeSize: Int = $(maxNodeSize)

  def setSigLevel(value: Double): this.type = set(sigLevel, value)

  final def getSigLevel: Double = $(sigLevel)

  def setTargetClass(value: String): this.type = set(targetClass, value)

  final def getTargetClass: String = $(targetClass)

  def setInterestingnessWeight(value: Array[Double]): this.type = set(interestingnessWeight, value)

  final def getInterestingnessWeight: Array[Double] = $(interestingnessWeight)

  final def getGlobalPrune: Boolean = $(globalPrune)

  def setGlobalPrune(value: Boolean): this.type = set(globalPrune, value)

  def setConfidenceLimit(value: Double): this.type = set(confidenceLimit, value)

  final def getConfidenceLimit: Double = $(confidenceLimit)

  def setOutConfidence(value: Boolean): this.type = set(outConfidence, value)

  /**
   * This getter is declared with empty parentheses, as are getOutInputData and the two probability
   * getters below it.
   */
  def getOutConfidence(): Boolean = $(outConfidence)

  def setOutInputData(value: Boolean): this.type = set(outInputData, value)

  def getOutInputData(): Boolean = $(outInputData)

  /**
   * Values for these two params can only come from their defaults above or from code outside this
   * trait.
   */
  def getOutProbability(): Boolean = $(outProbability)

  def getOutProbabilityCategory(): Boolean = $(outProbabilityCategory)

  def setConfidenceCol(colName: String): this.type = set(confidenceCol, colName)

  def getConfidenceCol: String = $(confidenceCol)

  def setCatMajorityThreshold(value: Double): this.type = set(catMajorityThreshold, value)

  final def getCatMajorityThreshold: Double = $(catMajorityThreshold)

  def setCatCountThreshold(value: Int): this.type = set(catCountThreshold, value)

  final def getCatCountThreshold: Int = $(catCountThreshold)

  def setAbsCVThreshold(value: Double): this.type = set(absCVThreshold, value)

  final def getAbsCVThreshold: Double = $(absCVThreshold)

  def setMissingThreshold(value: Double): this.type = set(missingThreshold, value)

  /**
   * This getter reads the missing-value filter threshold, which defaults to 0.7 when it is not
   * set.
   */
  final def getMissingThreshold: Double = $(missingThreshold)

}
