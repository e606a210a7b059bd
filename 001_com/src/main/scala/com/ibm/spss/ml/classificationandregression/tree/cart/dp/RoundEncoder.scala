/*
 * Rounds a numeric value half up with floor(x + 0.5), so 2.5 gives 3.0 and -2.5 gives -2.0; null
 * becomes NaN and stays NaN.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types._

private[cart] final class RoundEncoder(dataType: DataType) extends TransformRules with Serializable {
  require(numericAccept(dataType))
  val doubleEncoder = new DoubleEncoder(dataType)

  override def transform(value: Any): Double =
    scala.math.floor(doubleEncoder.transform(value) + 0.5)
}
