package com.ibm.spss.ml.classificationandregression.tree.cart.params

import org.apache.spark.Logging
import org.apache.spark.ml.param._

/**
 * Defaults are registered in the trait body, so every class mixing this in gets them at
 * construction.
 */
private[tree] trait CARTDPParams extends Params with Logging {

  /**
   * Param for missing value threshold.
   * Missing value no less than this percentage will cause related categorical feature between pruned.
   * Range: [0, 1].
   * @group param
   */
  final val missingThreshold: DoubleParam = new DoubleParam(this, "missingThreshold", "Missing value filter threshold", ParamValidators.inRange(0, 1, true, true))
  // The default 0.7 sits inside a closed range, so 0 and 1 are also accepted.
  setDefault(missingThreshold, 0.7)

  /** @group setParam *
   */
  def setMissingThreshold(value: Double): this.type = set(missingThreshold, value)

  /** @group getParam */
  final def getMissingValueThreshold: Double = $(missingThreshold)

  /**
   * Param for category majority threshold.
   * Category majority (impurity) no less than this percentage will cause related categorical feature between pruned.
   * Range: (0, 1).
   * @group param
   */
  final val catMajorityThreshold: DoubleParam = new DoubleParam(this, "catMajorityThreshold", "Category filter threshold by majority", ParamValidators.inRange(0, 1, false, false))
  // Bounds are exclusive, so the validator rejects exactly 0 and exactly 1.
  setDefault(catMajorityThreshold, 0.95)

  /** @group setParam *
   */
  def setCatMajorityThreshold(value: Double): this.type = set(catMajorityThreshold, value)

  /** @group getParam */
  final def getCatMajorityThreshold: Double = $(catMajorityThreshold)

  /**
   * Param for category count threshold.
   * Category level no greater than this number will cause related categorical feature between pruned.
   * Range: [2, ].
   * @group param
   */
  final val catCountThreshold: IntParam = new IntParam(this, "catCountThreshold", "Category filter threshold by count", ParamValidators.gtEq(2))
  // Values below 2 fail validation. The default is 49.
  setDefault(catCountThreshold, 49)

  /** @group setParam *
   */
  def setCatCountThreshold(value: Int): this.type = set(catCountThreshold, value)

  /** @group getParam */
  final def getCatCountThreshold: Int = $(catCountThreshold)

  /**
   * Param for continuous coefficient threshold.
   * Continuous feature coefficient (standard deviation / mean) no bigger than this will cause it between pruned.
   * Range: (0, 1).
   * @group param
   */
  final val absCVThreshold: DoubleParam = new DoubleParam(this, "absCVThreshold", "Continuous filter threshold by coefficient", ParamValidators.inRange(0, 1, false, false))
  // This range is exclusive too, so a threshold of exactly 0 is rejected.
  setDefault(absCVThreshold, 0.05)

  /** @group setParam *
   */
  def setAbsCVThreshold(value: Double): this.type = set(absCVThreshold, value)

  /** @group getParam */
  final def getAbsCVThreshold: Double = $(absCVThreshold)

  /**
   * Param for number of bins.
   * Quantile discretizer will group continuous values into the specific number of bins.
   * Range: [2, ].
   * @group param
   */
  final val numBins: IntParam = new IntParam(this, "numBins", "Number of bins", ParamValidators.gtEq(2))
  // At least 2 bins are required. The default 500 applies when the param is unset.
  setDefault(numBins, 500)

  /** @group setParam *
   */
  def setNumBins(value: Int): this.type = set(numBins, value)

  /** @group getParam */
  final def getNumBins: Int = $(numBins)

}
