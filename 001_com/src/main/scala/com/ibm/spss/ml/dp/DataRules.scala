/*
 * Defines serializable rules for preparing Spark data. Transform rules map one cell value to an
 * encoded output whose Spark type is reported by outDataType, and filter rules test either whole
 * rows or column schema fields. Most encoders give null a fixed result, such as NaN, -1 or an
 * impute index. The helpers in the TransformRules object widen boxed numeric primitives to Double.
 * Column filters can read per-field statistics stored in nested metadata, which
 * MissingRateColumnFilter uses to judge a column's missing rate.
 */
package com.ibm.spss.ml.dp

import org.apache.spark.sql.Row
import org.apache.spark.sql.types._

sealed trait DataRules extends Serializable {

}

trait TransformRules extends DataRules {
  /**
   * To transformation function
   */
  def transform(value: Any): Any
  def outDataType: DataType
}

object TransformRules extends Serializable {
  def numericAccept(value: Any): Boolean = {
    value match {
      case _: Int | _: Long | _: Byte | _: Short | _: Double | _: Float => true
      case _ => false
    }
  }
  /**
   * Any value outside the six accepted primitive types fails the require with an
   * IllegalArgumentException before the match is reached, so the Double cast in the last case only
   * sees Double values.
   */
  def getDouble(value: Any): Double = {
    require(numericAccept(value), s"Not a numeric value ${value.toString}")
    value match {
      case v: Int => v.toDouble
      case v: Long => v.toDouble
      case v: Byte => v.toDouble
      case v: Short => v.toDouble
      case v: Float => v.toDouble
      case _ => value.asInstanceOf[Double] // double as default
    }
  }

  def isNull(value: Any): Boolean = {
    value == null
  }
}

final class DoubleEncoder(dataType: DataType) extends TransformRules {
  require(numericAccept(dataType), "Only support numeric dataType")
  override def transform(value: Any): Double = {
    if (TransformRules.isNull(value)) {
      Double.NaN
    } else {
      getDoubleValue(value, dataType)
    }
  }
  override def outDataType: DataType = DoubleType
}

final class LongEncoder(dataType: DataType) extends TransformRules {
  require(numericAccept(dataType), "Only support numeric data type")
  override def transform(value: Any): Long = {
    getLongValue(value, dataType)
  }
  override def outDataType: DataType = LongType
}

final class CategoricalEncoder(values: Array[String], dataType: DataType)
  extends TransformRules {
  /**
   * The category strings are parsed once, at construction, into the column's own type, so that
   * transform can match raw typed cells by equality. For example, with values ("1","2") and
   * LongType the array becomes (1L,2L), and transform(2L) returns 1.
   */
  private[this] val originalValues = dataType match {
    case _: DoubleType => values.map(_.toDouble.asInstanceOf[Any])
    case _: LongType => values.map(_.toLong.asInstanceOf[Any])
    case _: IntegerType => values.map(_.toInt.asInstanceOf[Any])
    case _: ShortType => values.map(_.toShort.asInstanceOf[Any])
    case _: ByteType => values.map(_.toInt.toByte.asInstanceOf[Any])
    case _: FloatType => values.map(_.toFloat.asInstanceOf[Any])
    case _ => values.map(_.asInstanceOf[Any])
  }
  /**
   * Categorical value encoding
   */
  override def transform(value: Any): Int = {
    if (TransformRules.isNull(value)) {
      -1
    } else {
      // A value not in the list also yields -1, so an unknown value and null get the same code.
      originalValues.indexOf(value)
    }
  }

  override def outDataType: DataType = IntegerType
}

final class NoChangeTransform(dataType: DataType) extends TransformRules {
  override def transform(value: Any): Double = {
    getDoubleValue(value, dataType)
  }

  override def outDataType: DataType = dataType
}

final class MissingImputeCategoricalEncoder(values: Array[String], imputeInd: Int = 0)
  extends TransformRules {
  override def transform(value: Any): Int = {
    if (TransformRules.isNull(value)) {
      imputeInd
    } else {
      // This compares the value's string form with the category names. For example, with values
      // ("a","b") and imputeInd 0, "b" gives 1 while "z" and null both give 0.
      val ind = values.indexOf(value.toString)
      if (ind >= 0) ind else imputeInd
    }
  }
  override def outDataType: DataType = IntegerType
}

final class RoundEncoder(dataType: DataType) extends TransformRules {
  require(numericAccept(dataType))
  val doubleEncoder = new DoubleEncoder(dataType)
  override def transform(value: Any): Long = {
    // Halves round upward, so 2.5 becomes 3 and -2.5 becomes -2. A null cell yields NaN from the
    // DoubleEncoder, and NaN converts to 0 as a Long.
    Math.floor(doubleEncoder.transform(value) + 0.5).toLong
  }
  override def outDataType: DataType = LongType
}

final class MissingImputeBinEncoder(boundaries: Array[Double],
    impute: Double) extends TransformRules {
  require(boundaries.length > 0)
  /**
   * The bin for the impute value is computed once, here, and reused for every null cell.
   */
  val imputeInd = binarySearch(impute, boundaries)
  override def transform(value: Any): Int = {
    if (TransformRules.isNull(value)) {
      imputeInd
    } else {
      binarySearch(TransformRules.getDouble(value), boundaries)
    }
  }
  override def outDataType: DataType = IntegerType
}

final class BinEncoder(boundaries: Array[Double]) extends TransformRules {
  require(boundaries.length > 0)
  override def transform(value: Any): Int = {
    if (TransformRules.isNull(value)) {
      -1
    } else {
      binarySearch(TransformRules.getDouble(value), boundaries)
    }
  }
  override def outDataType: DataType = IntegerType
}

sealed trait FilterRules extends DataRules {

}

trait RowFilterRules extends FilterRules {
  def filter(row: Row): Boolean
}

final class MissingRowFilter(val columns: Array[String]) extends RowFilterRules {
  /**
   * A row passes only when every listed column is null. An empty column list passes every row.
   */
  override def filter(row: Row): Boolean = columns.forall {
    case name =>
      row.isNullAt(row.fieldIndex(name))
  }
}

final class NegativeValueRowFilter(val columns: Array[Int]) extends RowFilterRules {
  override def filter(row: Row): Boolean = columns.forall {
    case index =>
      // Each value must be numeric: a null or non-numeric cell fails the require inside getDouble
      // and throws instead of returning false.
      TransformRules.getDouble(row(index)) < 0
  }
}

trait ColumnFilterRules extends FilterRules {
  def filter(field: StructField): Boolean
}

/**
 * Filter out all columns except the given ones.
 *
 * @param names The column names which should be kept in the result
 */
class NamedColumnExclude(names: Array[String]) extends ColumnFilterRules {
  override def filter(field: StructField): Boolean = {
    names.contains(field.name)
  }
}

/**
 * Filter out columns with the given names.
 *
 * @param names The column names which should be excluded from the result
 */
class NamedColumnInclude(names: Array[String]) extends ColumnFilterRules {
  override def filter(field: StructField): Boolean = {
    !names.contains(field.name)
  }
}

class MetadataStatisticsColumnFilter(metadataKey: String,
    rule: Double => Boolean,
    getMetadata: (StructField => Metadata) = (x => if (x.metadata.contains(MetadataKeys.DP_METADATA)) x.metadata.getMetadata(MetadataKeys.DP_METADATA) else Metadata.empty))
  extends ColumnFilterRules {
  override def filter(field: StructField): Boolean = {
    val attrMeta = getMetadata(field)
    // A field with no such statistic is rejected rather than passed to the rule.
    if (attrMeta.contains(metadataKey)) {
      val v = attrMeta.getDouble(metadataKey)
      rule(v)
    } else {
      false
    }
  }
}

class MissingRateColumnFilter(threshold: Double) extends ColumnFilterRules {
  /**
   * A field passes when its stored missing rate is strictly below the threshold. For example, with
   * threshold 0.3 a rate of 0.1 passes, while 0.3 or an absent rate does not.
   */
  def rule(x: Double): Boolean = x < threshold
  val statsFilter = new MetadataStatisticsColumnFilter(MetadataKeys.MISSING_RATE, rule)
  override def filter(field: StructField): Boolean = statsFilter.filter(field)
}
