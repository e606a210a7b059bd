/*
 * Converts a numeric value to Double and then truncates it toward zero, so -2.7 becomes -2.0.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types._

private[cart] final class LongEncoder(dataType: DataType) extends TransformRules with Serializable {
  require(numericAccept(dataType), "Only support numeric data type")

  override def transform(value: Any): Double = {
    val d = getDoubleValue(value, dataType)
    // NaN is passed through unchanged because toLong would turn it into 0.
    if (d.isNaN) d else d.toLong.toDouble
  }
}
