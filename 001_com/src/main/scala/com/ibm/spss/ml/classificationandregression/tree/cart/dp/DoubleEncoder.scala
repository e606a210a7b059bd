/*
 * Converts a value of a numeric column type to Double and turns null into NaN; construction throws
 * IllegalArgumentException for a type that is not accepted as numeric.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.isNull
import org.apache.spark.sql.types._

private[cart] final class DoubleEncoder(dataType: DataType) extends TransformRules with Serializable {
  require(numericAccept(dataType), "Only support numeric dataType")

  override def transform(value: Any): Double =
    if (isNull(value)) Double.NaN else getDoubleValue(value, dataType)
}
