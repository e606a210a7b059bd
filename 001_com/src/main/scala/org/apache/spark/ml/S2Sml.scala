/*
 * Aliases Spark ML's default parameter persistence types and companion objects from inside package
 * org.apache.spark.ml, letting other code reach them through S2Sml.
 */
package org.apache.spark.ml

/**
 * Exposes Spark's package-private ML persistence helpers
 */
object S2Sml {
  type DefaultParamsReadable[T] = org.apache.spark.ml.util.DefaultParamsReadable[T]
  type DefaultParamsWritable = org.apache.spark.ml.util.DefaultParamsWritable
  /**
   * The val aliases the companion object for method calls, and the paired type aliases the class.
   */
  val DefaultParamsWriter = org.apache.spark.ml.util.DefaultParamsWriter
  type DefaultParamsWriter = org.apache.spark.ml.util.DefaultParamsWriter
  val DefaultParamsReader = org.apache.spark.ml.util.DefaultParamsReader
  type DefaultParamsReader[T] = org.apache.spark.ml.util.DefaultParamsReader[T]
}
