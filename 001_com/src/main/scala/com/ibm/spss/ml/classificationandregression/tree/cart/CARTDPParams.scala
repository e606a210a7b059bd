package com.ibm.spss.ml.classificationandregression.tree.cart

import org.apache.spark.ml.param._
import org.apache.spark.Logging

/**
 * Mixing in Params makes each param below belong to the implementing class, and the setDefault
 * calls run when that class is constructed.
 */
private[tree] trait CARTDPParams extends Params with Logging {

  /**
   * Param for threshold of missing value ratio (max is 1.0)
   * default: 0.7
   */
  final val missingValueThreshold: DoubleParam = new DoubleParam(this, "missingValueThreshold", "Missing value filter threshold", ParamValidators.inRange(0.0, 1.0, true, true))
  // Both ends are inclusive, so 0.0 and 1.0 pass validation.
  setDefault(missingValueThreshold -> 0.7)

  /**
   * Param for threshold of category major class ratio (max is 1.0)
   * default: 0.95
   */
  final val categoryMajorityThreshold: DoubleParam = new DoubleParam(this, "categoryMajorityThreshold", "Category filter threshold by majority", ParamValidators.inRange(0.0, 1.0, false, false))
  // Both ends are exclusive, so setting exactly 0.0 or 1.0 fails validation.
  setDefault(categoryMajorityThreshold -> 0.95)

  /**
   * Param for threshold of category count (min is 2)
   * default: 49
   */
  final val categoryCountThreshold: IntParam = new IntParam(this, "categoryCountThreshold", "Category filter threshold by count", ParamValidators.gtEq(2))
  // Values below 2 fail validation.
  setDefault(categoryCountThreshold -> 49)

  /**
   * Param for threshold of coefficient of variation (max is 1.0)
   * default: 0.05
   */
  final val coefficientThreshold: DoubleParam = new DoubleParam(this, "coefficientThreshold", "Continuous filter threshold by coefficient", ParamValidators.inRange(0.0, 1.0, false, false))
  // Open interval, as for categoryMajorityThreshold.
  setDefault(coefficientThreshold -> 0.05)

  /**
   * number of bins for binned continuous features
   * default: 500
   */
  final val numOfBins: IntParam = new IntParam(this, "numOfBins", "Number of bins", ParamValidators.gtEq(2))
  // At least two bins are required.
  setDefault(numOfBins -> 500)

  /**
   * frequency weight
   * default: ""
   */
  final val frequencyWeightField: Param[String] = new Param(this, "frequencyWeightField", "Frequency weight field")
  // No validator is attached, so any string is accepted here.
  setDefault(frequencyWeightField -> "")

  /**
   * regression weight
   * default: ""
   */
  final val regressionWeightField: Param[String] = new Param(this, "regressionWeightField", "Regression weight field")
  setDefault(regressionWeightField -> "")

  /** @group getParam */
  final def getMissingValueThreshold: Double = $(missingValueThreshold)

  /** @group getParam */
  final def getCategoryMajorityThreshold: Double = $(categoryMajorityThreshold)

  /** @group getParam */
  final def getCategoryCountThreshold: Int = $(categoryCountThreshold)

  /** @group getParam */
  final def getCoefficientThreshold: Double = $(coefficientThreshold)

  /** @group getParam */
  final def getNumOfBins: Int = $(numOfBins)

  /** @group getParam */
  final def getFrequencyWeightField: String = $(frequencyWeightField)

  /** @group getParam */
  final def getRegressionWeightField: String = $(regressionWeightField)

  /** @group setParam */
  def setMissingValueThreshold(value: Double): this.type = set(missingValueThreshold, value)

  /** @group setParam */
  def setCategoryMajorityThreshold(value: Double): this.type = set(categoryMajorityThreshold, value)

  /** @group setParam */
  def setCategoryCountThreshold(value: Int): this.type = set(categoryCountThreshold, value)

  /** @group setParam */
  def setCoefficientThreshold(value: Double): this.type = set(coefficientThreshold, value)

  /** @group setParam */
  def setNumOfBins(value: Int): this.type = set(numOfBins, value)

  /** @group setParam */
  def setFrequencyWeightField(value: String): this.type = set(frequencyWeightField, value)

  /** @group setParam */
  def setRegressionWeightField(value: String): this.type = set(regressionWeightField, value)
}
