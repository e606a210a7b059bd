/*
 * Exposes Spark's param validators under this package and adds alwaysTrue. Each method returns a
 * predicate that a Param can take as its isValid check.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.{ ParamValidators => SparkValidators }

/**
 * Param value checks; Spark's own alwaysTrue is not open to this package.
 */
object ParamValidators {

  /**
   * Accepts every value, null included.
   */
  def alwaysTrue[T]: T => Boolean = (_: T) => true

  /**
   * Strictly greater than the bound; gtEq also accepts equality.
   */
  def gt[T](lowerBound: Double): T => Boolean = SparkValidators.gt[T](lowerBound)

  def gtEq[T](lowerBound: Double): T => Boolean = SparkValidators.gtEq[T](lowerBound)

  def inRange[T](lowerBound: Double, upperBound: Double, lowerInclusive: Boolean, upperInclusive: Boolean): T => Boolean =
    SparkValidators.inRange[T](lowerBound, upperBound, lowerInclusive, upperInclusive)

  /**
   * This overload includes both bounds.
   */
  def inRange[T](lowerBound: Double, upperBound: Double): T => Boolean = SparkValidators.inRange[T](lowerBound, upperBound)

  def inArray[T](allowed: Array[T]): T => Boolean = SparkValidators.inArray[T](allowed)
}
