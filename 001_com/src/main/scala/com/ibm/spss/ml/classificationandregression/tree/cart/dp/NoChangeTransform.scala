/*
 * Passes the value to getDoubleValue with the column's data type, with no null check and no
 * numeric-type check.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types._

private[cart] final class NoChangeTransform(dataType: DataType) extends TransformRules with Serializable {
  override def transform(value: Any): Double = getDoubleValue(value, dataType)
}
