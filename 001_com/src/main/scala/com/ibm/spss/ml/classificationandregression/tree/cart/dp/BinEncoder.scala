/*
 * Maps a value to a bin index found by searching the boundaries array, with null giving -1.0;
 * construction fails when the boundary array is empty.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.{getDouble, isNull}

private[cart] final class BinEncoder(boundaries: Array[Double]) extends TransformRules with Serializable {
  require(boundaries.length > 0)

  override def transform(value: Any): Double =
    if (isNull(value)) -1.0
    else binarySearch(getDouble(value), boundaries).toDouble
}
