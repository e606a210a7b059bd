package org.apache.spark.util

/**
 * Exposes Spark's package-private Utils object
 */
object S2Sutil {
  /**
   * Placed in org.apache.spark to reach the private[spark] Utils.
   */
  val Utils = org.apache.spark.util.Utils
}
