package com.ibm.spss.ml.classificationandregression.tree.cart

/**
 * Each array holds the allowed levels for one parameter, all in lower case.
 */
object ParamRanges {
  /**
   * The allowed levels of missing value handling.
   */
  val MissingValueHandling = Array("imputing", "surrogate")

  /**
   * The allowed levels of split criteria
   */
  val SplitCriterion = Array("gini", "twoing", "orderedtwoing", "lsd")
}
