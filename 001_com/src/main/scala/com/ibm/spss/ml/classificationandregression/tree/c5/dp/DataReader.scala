package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._
import org.apache.spark.sql.Row

object DataReader {
  /**
   * Get a number from a row that has numerical values.
   *
   * @param row      input [[Row]]
   * @param idx      the value index
   * @param dataType the value DataType
   * @return [[Double]] number representation of the field value
   */
  def getDouble(row: Row, idx: Int, dataType: DataType): Double = {
    // A null field becomes NaN, so missing values pass on as NaN instead of failing the cast.
    val value = row.get(idx)
    if (value == null) {
      Double.NaN
    } else {
      // Only these six types are handled; any other DataType, strings included, throws a
      // MatchError.
      dataType match {
        case IntegerType => value.asInstanceOf[Int].toDouble
        case DoubleType => value.asInstanceOf[Double]
        case LongType => value.asInstanceOf[Long].toDouble
        case FloatType => value.asInstanceOf[Float].toDouble
        case ShortType => value.asInstanceOf[Short].toDouble
        case BooleanType => if (value.asInstanceOf[Boolean]) 1.0 else 0.0
      }
    }
  }
  
  /**
   * Get a number from a row that has numerical values.
   *
   * @param value feature/field value
   * @return [[Double]] number representation of the field value
   */
  def toDouble(value: Any): Double = {
    if (value == null) {
      Double.NaN
    } else {
      // Dispatches on the runtime class, not a schema type; a String or other class throws a
      // MatchError.
      value match {
        case _: Int => value.asInstanceOf[Int].toDouble
        case _: Double => value.asInstanceOf[Double]
        case _: Long => value.asInstanceOf[Long].toDouble
        case _: Float => value.asInstanceOf[Float].toDouble
        case _: Short => value.asInstanceOf[Short].toDouble
        case _: Boolean => if (value.asInstanceOf[Boolean]) 1.0 else 0.0
      }
    }
  }
  
  /**
   * Convert a number to its original DataType
   * 
   * @param value the number
   * @param dataType the data type
   * @return converted value
   */
  def toDataType(value: Double, dataType: DataType): Any = {
    // Integer targets truncate toward zero, so 2.9 gives 2; StringType gives text such as 3.0.
    dataType match {
      case IntegerType => value.toInt
      case DoubleType => value
      case LongType => value.toLong
      case FloatType => value.toFloat
      case ShortType => value.toShort
      case StringType => value.toString
    }
  }
  
  /**
   * Unparsable text throws, and booleans accept only true or false in any case.
   */
  def toDataType(value: String, dataType: DataType): Any = {
    dataType match {
      case IntegerType => value.toInt
      case DoubleType => value.toDouble
      case LongType => value.toLong
      case FloatType => value.toFloat
      case ShortType => value.toShort
      case BooleanType => value.toBoolean
      case StringType => value
    }
  }

  /**
   * Check whether it is timestamp/date/calendarinterval type
   * 
   * @param dataType input type
   * @return [[Boolean]] true if it is timestamp/date/calendarinterval
   */
  def isTimeStamp(dataType: DataType): Boolean = {
    dataType match {
      case TimestampType | DateType | CalendarIntervalType =>
        true
      case _ =>
        false
    }
  }
  
  /**
   * Check whether a value is missing
   * @param input the value to check
   * @param dataType field DataType
   * @param encoder optional encoder if the field is a nominal field
   * @return [[Boolean]] true if the value is missing
   */
  def isMissing(input: Any, dataType: DataType, encoder: Encoder = null): Boolean = {
    // With an encoder, only a -1 result marks a missing value and the type checks are skipped;
    // without one, NaN and the empty string count as missing.
    if (input == null) {
      true
    } else {
      if (encoder == null) {
        dataType match {
          case DoubleType =>
            input.asInstanceOf[Double].isNaN
          case FloatType =>
            input.asInstanceOf[Float].isNaN
          case StringType =>
            input.asInstanceOf[String].length == 0
          case _ =>
            false
        }
      } else {
        val encoded = encoder.encode(input)
        encoded == -1
      }
    }
  }
}
