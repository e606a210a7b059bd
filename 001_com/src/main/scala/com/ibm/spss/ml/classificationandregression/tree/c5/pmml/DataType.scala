/*
 * Enumerates PMML data type names with fixed ids and maps Spark SQL column types or name strings
 * onto them.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import org.apache.spark.sql.types.BooleanType
import org.apache.spark.sql.types.DateType
import org.apache.spark.sql.types.DoubleType
import org.apache.spark.sql.types.FloatType
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.types.LongType
import org.apache.spark.sql.types.ShortType
import org.apache.spark.sql.types.StringType
import org.apache.spark.sql.types.TimestampType

object DataType extends Enumeration {
  type DataType = Value
  /**
   * Ids run 0 to 15 in declaration order, and each name is the exact text fromString matches
   * against.
   */
  val String = Value(0, "string")
  val Integer = Value(1, "integer")
  val Float = Value(2, "float")
  val Double = Value(3, "double")
  val Boolean = Value(4, "boolean")
  val Date = Value(5, "date")
  val Time = Value(6, "time")
  val DateTime = Value(7, "dateTime")
  val DateDaysSince0 = Value(8, "dateDaysSince[0]")
  val DateDaysSince1960 = Value(9, "dateDaysSince[1960]")
  val DateDaysSince1970 = Value(10, "dateDaysSince[1970]")
  val TimeSeconds = Value(11, "timeSeconds")
  val DateTimeSecondsSince0 = Value(12, "dateTimeSecondsSince[0]")
  val DateTimeSecondsSince1960 = Value(13, "dateTimeSecondsSince[1960]")
  val DateTimeSecondsSince1970 = Value(14, "dateTimeSecondsSince[1970]")
  val DateTimeSecondsSince1980 = Value(15, "dateTimeSecondsSince[1980]")

  // Transform DataFrame data type to DataType
  def fromDF(t: org.apache.spark.sql.types.DataType): DataType = {
    // Long and short columns both become Integer, and TimestampType becomes Time. Any other Spark
    // type, such as decimal or binary, matches no case and throws a MatchError.
    t match {
	  case _: StringType => String
      case _: IntegerType => Integer
      case _: LongType => Integer
      case _: ShortType => Integer
      case _: DoubleType => Double
      case _: FloatType => Float
      case _: BooleanType => Boolean
      case _: DateType => Date
      case _: TimestampType => Time
    }
  }

  def fromString(strVal: String): DataType = {
    // Names match case-sensitively: "dateTime" gives DateTime, while "datetime" or any unknown
    // text falls back to String.
    values.find(d => strVal.equals(d.toString)).getOrElse(String)
  }
}
