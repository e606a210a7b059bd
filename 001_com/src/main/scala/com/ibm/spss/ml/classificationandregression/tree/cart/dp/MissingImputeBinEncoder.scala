/*
 * Maps a value to a bin index in the same way as the bin encoder, but sends null to the bin where
 * the impute value falls instead of -1.0.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.{getDouble, isNull}

private[cart] final class MissingImputeBinEncoder(boundaries: Array[Double],
                                                  impute: Double) extends TransformRules with Serializable {
  require(boundaries.length > 0)
  /**
   * This is searched once at construction, so nulls need no search at transform time.
   */
  val imputeInd = binarySearch(impute, boundaries)

  override def transform(value: Any): Double =
    if (isNull(value)) imputeInd.toDouble
    else binarySearch(getDouble(value), boundaries).toDouble
}
