/*
 * Defines the settings for tree data preparation as Spark ML params: numeric thresholds, a bin
 * count and several field names. Each param is declared, given a default on the next line, read
 * through a final getter and written through a setter that returns this.type, so setter calls can
 * be chained. Getters resolve through $(...), so a value set explicitly takes precedence over the
 * default. Numeric params carry validators that reject out-of-range values.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare

import org.apache.spark.Logging
import org.apache.spark.ml.param._

/**
 * Trait for tree dataprepare parameters.
 */
private[tree] trait DPParams extends Params with Logging {

  /* missing threshold between 0 and 1 */
  final val missingValueThreshold = new DoubleParam(this, "missingValueThreshold", "Missing value filter threshold",
    ParamValidators.inRange(0, 1, true, true))
  // The range is inclusive at both ends, so 0.0 and 1.0 are both accepted, and the default sits
  // exactly on the upper bound.
  setDefault(missingValueThreshold, 1.0)
  /**
   * This is a def, so the value is read on every access. A setter called later is seen by this
   * getter. Every other get* member here works the same way.
   */
  final def getMissingValueThreshold: Double = $(missingValueThreshold)
  /**
   * The setter returns this.type, so a call like setMissingValueThreshold(0.5).setNumOfBins(10)
   * keeps the concrete subtype through the chain.
   */
  def setMissingValueThreshold(value: Double): this.type = set(missingValueThreshold, value)

  /* category maj threshold between 0 and 1 */
  final val categoryMajorityThreshold = new DoubleParam(this, "categoryMajorityThreshold", "Category filter threshold by majority",
    ParamValidators.inRange(0, 1, false, false))
  // The range excludes both ends, so setting 0 or 1 fails validation and the 0.95 default has to
  // stay strictly inside the bounds.
  setDefault(categoryMajorityThreshold, 0.95)
  final def getCategoryMajorityThreshold: Double = $(categoryMajorityThreshold)
  def setCategoryMajorityThreshold(value: Double): this.type = set(categoryMajorityThreshold, value)

  /* category count threshold >= 2 */
  final val categoryCountThreshold = new IntParam(this, "categoryCountThreshold", "Category filter threshold by count",
    ParamValidators.gtEq(2))
  // The smallest accepted value is 2, so setCategoryCountThreshold(1) fails validation.
  setDefault(categoryCountThreshold, 49)
  final def getCategoryCountThreshold: Int = $(categoryCountThreshold)
  def setCategoryCountThreshold(value: Int): this.type = set(categoryCountThreshold, value)

  /* coefficient threshold between 0 and 1 */
  final val coefficientThreshold = new DoubleParam(this, "coefficientThreshold", "Continuous filter threshold by coefficient",
    ParamValidators.inRange(0, 1, false, false))
  // This range is also exclusive at both ends, so only values strictly between 0 and 1 pass.
  setDefault(coefficientThreshold, 0.05)
  final def getCoefficientThreshold: Double = $(coefficientThreshold)
  def setCoefficientThreshold(value: Double): this.type = set(coefficientThreshold, value)

  /* number of bins >= 2 */
  final val numOfBins = new IntParam(this, "numOfBins", "Number of bins",
    ParamValidators.gtEq(2))
  setDefault(numOfBins, 100)
  final def getNumOfBins: Int = $(numOfBins)
  def setNumOfBins(value: Int): this.type = set(numOfBins, value)

  final val frequencyWeightField = new Param[String](this, "frequencyWeightField", "Frequency weight field")
  // The string field params have no validator, so any string is accepted, including the empty
  // default.
  setDefault(frequencyWeightField, "")
  final def getFrequencyWeightField: String = $(frequencyWeightField)
  def setFrequencyWeightField(value: String): this.type = set(frequencyWeightField, value)

  final val analysisWeightField = new Param[String](this, "analysisWeightField", "Analysis weight field")
  setDefault(analysisWeightField, "")
  final def getAnalysisWeightField: String = $(analysisWeightField)
  def setAnalysisWeightField(value: String): this.type = set(analysisWeightField, value)

  final val targetField: Param[String] = new Param(this, "targetField", "Target field")
  setDefault(targetField, "")
  final def getTargetField: String = $(targetField)
  def setTargetField(value: String): this.type = set(targetField, value)

  final val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "Input field list")
  // Because this has a default, getInputFieldList returns an empty array rather than throwing when
  // nothing was set.
  setDefault(inputFieldList, Array[String]())
  final def getInputFieldList: Array[String] = $(inputFieldList)
  def setInputFieldList(value: Array[String]): this.type = set(inputFieldList, value)
}
