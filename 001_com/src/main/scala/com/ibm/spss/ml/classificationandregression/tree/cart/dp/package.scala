package com.ibm.spss.ml.classificationandregression.tree.cart

import org.apache.spark.sql.types._
import java.math.BigDecimal

package object dp {

  /**
   * Convert values with numerical types to a double.
   *
   * @param value Input numerical value.
   * @param dataType DataType of the value to be converted.
   * @return Converted double value.
   */
  def getDoubleValue(value: Any, dataType: DataType): Double = {
    // Only the declared type is checked. A value whose runtime class does not match it throws
    // ClassCastException.
    require(numericAccept(dataType),
      s"DataType: ${dataType.typeName} can not accept as a double value.")

    dataType match {
      case DoubleType => value.asInstanceOf[Double]
      case LongType => value.asInstanceOf[Long].toDouble
      case IntegerType => value.asInstanceOf[Integer].toDouble
      case ShortType => value.asInstanceOf[Short].toDouble
      case ByteType => value.asInstanceOf[Byte].toDouble
      // DecimalType() matches any precision and scale. Values beyond double precision are rounded.
      case DecimalType() => value.asInstanceOf[BigDecimal].doubleValue()
      case FloatType => value.asInstanceOf[Float].toDouble
      // Unreachable, because the require above admits only the listed types.
      case _ => value.asInstanceOf[Double]
    }
  }

  /**
   * Convert values with numerical types to a long.
   *
   * @param value Input numerical value.
   * @param dataType DataType of the value to be converted.
   * @return Converted long value.
   * @note BigDecimal is converted toDouble first.
   *
   */
  def getLongValue(value: Any, dataType: DataType): Long = {
    require(numericAccept(dataType),
      s"DataType: ${dataType.typeName} can not accept as a long value.")

    dataType match {
      // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0 and out-of-range values
      // clamp to Long bounds.
      case DoubleType => value.asInstanceOf[Double].toLong
      case LongType => value.asInstanceOf[Long]
      case IntegerType => value.asInstanceOf[Integer].toLong
      case ShortType => value.asInstanceOf[Short].toLong
      case ByteType => value.asInstanceOf[Byte].toLong
      // The value passes through a double, so decimals above 2^53 can lose digits before
      // truncation.
      case DecimalType() => value.asInstanceOf[BigDecimal].doubleValue().toLong
      case FloatType => value.asInstanceOf[Float].toLong
      case _ => value.asInstanceOf[Long]
    }
  }

  /**
   * Check if the data type can always be cast to a numeric.
   *
   * @param dataType input data type.
   * @return If the value with the specified data type can be converted as a numeric.
   *
   */
  def numericAccept(dataType: DataType): Boolean = {
    dataType match {
      case DoubleType | LongType | IntegerType | ShortType | ByteType | DecimalType() | FloatType => true
      case _ => false
    }
  }

  /**
   * To determine the index of bin the input value is belong to
   * @param value The input value
   * @param boundaries The boundaries of bins
   * @return The index of bin
   */
  def binarySearch[T](value: T, boundaries: Array[T])(implicit cmp: Ordering[T]): Int = {
    // Boundaries must be non-empty and ascending. A value equal to a boundary falls into that
    // boundary's bin. With boundaries [10, 20, 30]: 10 gives 0, 15 gives 1, 20 gives 1, 25 gives
    // 2, and 35 gives 3.
    if (cmp.lteq(value, boundaries(0))) {
      0
    } else if (cmp.gt(value, boundaries.last)) {
      boundaries.length
    } else {
      var low = 0
      var high = boundaries.length - 1
      var cur = 0
      while (low <= high) {
        cur = (low + high + 1) / 2
        if (cmp.gt(value, boundaries(cur))) {
          low = cur + 1
          // Advancing cur points the result at the bin above a boundary the value exceeds, in case
          // the loop ends here.
          cur += 1
        } else if (cmp.lt(value, boundaries(cur))) {
          high = cur - 1
        } else {
          // On an exact match the loop stops with cur at the matching boundary's index.
          low = high + 1
        }
      }
      cur
    }

  }

}
