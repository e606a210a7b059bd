package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.Logging
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{ DataType, DoubleType, StructField }

/**
 * Data preparation wrapper
 */
private[cart] trait DataRules extends Serializable with Logging {
}

/* Rules for filtering data */
private[cart] trait FilterRules extends DataRules {

}

/**
 *  Rules for filtering data values
 */
private[cart] trait RowFilterRules extends FilterRules {

  /**
   * Check whether or not a row should be kept.
   * @return true if row is kept and false if row is filtered out.
   */
  def filter(row: Row): Boolean

}

/**
 *  Rules for filtering out columns
 */
private[cart] trait ColumnFilterRules extends FilterRules {

  /* Track ignored fields in data processing */
  val ignoreFields: Array[String]

  /**
   * Check whether or not input field should be filtered out.
   * @return true denotes should keep and false denotes should be filtered out.
   */
  def filter(field: StructField): Boolean
}

/**
 * Rules for modifying data
 */
private[cart] trait TransformRules extends DataRules {

  /**
   * Transform value
   * @return Transformed value
   */
  def transform(value: Any): Double

  /**
   * Generates output data type for this field
   *
   * @return output data type
   */
  def outDataType: DataType = DoubleType

}

/**
 * Helpers for converting raw row values into the doubles that transform rules return.
 */
private[cart] object TransformRules extends Serializable {

  /* Check if this is a missing value */
  def isNull(value: Any) = value == null

  /* Convert to double */
  def getDouble(value: Any): Double = {
    // A null fails this check, so call isNull first when missing values are possible.
    require(numericAccept(value), s"Not a numeric value ${value.toString}")

    value match {
      case value: Int => value.toDouble
      case value: Long => value.toDouble
      case value: Byte => value.toDouble
      case value: Short => value.toDouble
      case value: Float => value.toDouble
      // Only a Double can reach this case, because the require above limits values to six
      // primitive numeric types.
      case _ => value.asInstanceOf[Double]
    }
  }

  /**
   * Matches only boxed primitive numerics, so BigDecimal, String and Char values return false.
   */
  def numericAccept(value: Any): Boolean = {

    value match {
      case _: Int | _: Long | _: Byte | _: Short | _: Double | _: Float => true
      case _ => false
    }
  }

}
