package com.ibm.spss.ml.classificationandregression.tree.cart

/**
 * These strings are the keys stored in metadata annotations, so changing a value breaks lookups of
 * metadata written under the old key.
 */
object TreeMetaKeys {
  /**
   * Metadata annotation key for feature index number
   */
  val featureNum: String = "featureNum"
  
  /**
   * Metadata annotation key for feature bins
   */
  val bins: String = "bins"
  
  /**
   * Metadata annotation key for feature categorical values
   */
  val values: String = "values"
  
  /**
   * Metadata annotation key for feature categorical value counts
   */
  val valueCounts: String = "valueCounts"
  
  /**
   * Metadata annotation key for feature categorical mode
   */
  val mode: String = "mode"
  
  /**
   * Metadata annotation key for feature continuous mean
   */
  val mean: String = "mean"
  
  /**
   * Metadata annotation key for label feature index
   */
  val index: String = "index"
  
  /**
   * Metadata annotation key for ordered categorical feature
   */
  val ordered: String = "ordered"

}
