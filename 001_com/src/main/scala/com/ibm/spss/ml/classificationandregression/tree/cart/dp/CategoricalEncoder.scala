/*
 * Encodes a value as the position of its category in values, after parsing the string categories
 * once into the column's numeric type so that raw numeric values can match them.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.isNull
import org.apache.spark.sql.types._

private[cart] final class CategoricalEncoder(values: Array[String], dataType: DataType)
  extends TransformRules with Serializable {
  private[this] val originalValues: Array[Any] = dataType match {
    case _: DoubleType => values.map(_.toDouble)
    case _: LongType => values.map(_.toLong)
    case _: IntegerType => values.map(_.toInt)
    case _: ShortType => values.map(_.toShort)
    case _: ByteType => values.map(_.toByte)
    case _: FloatType => values.map(_.toFloat)
    case _ => values.toArray[Any]
  }

  override def transform(value: Any): Double = {
    // Nulls and unseen categories both give -1.0, since indexOf returns -1 on no match; for
    // example, values ("1", "3") with LongType map 3L to 1.0.
    if (isNull(value)) -1.0 else originalValues.indexOf(value).toDouble
  }
}
