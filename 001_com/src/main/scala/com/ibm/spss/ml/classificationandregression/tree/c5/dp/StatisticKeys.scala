/*
 * String keys under which per-feature statistics are recorded and looked up.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

object StatisticKeys {
  val FREQUNENCY = "frequency"
  val BINS = "bins"
  val COUNT = "count"
  val SUM = "sum"
  val MISSING = "missing"
  val MISSING_RATE = "missing_rate"
  val VALUES = "vals"
  val DISTRIBUTION = "dist"
  val AVERAGE = "avg"
  val VARIANCE = "variance"
}
