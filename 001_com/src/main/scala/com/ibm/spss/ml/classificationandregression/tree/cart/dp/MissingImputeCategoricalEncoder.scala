/*
 * Encodes a value as the index of its string form in values, so 3 matches "3"; null and unknown
 * values both map to imputeInd, which defaults to 0.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.isNull

private[cart] final class MissingImputeCategoricalEncoder(values: Array[String],
                                                          imputeInd: Int = 0) extends TransformRules with Serializable {
  override def transform(value: Any): Double = {
    if (isNull(value)) imputeInd.toDouble
    else {
      val ind = values.indexOf(value.toString)
      if (ind >= 0) ind.toDouble else imputeInd.toDouble
    }
  }
}
