/*
 * The ordered stages of statistic gathering, numbered 0 through 4; Reduced prints its name as
 * "Reduce".
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

object StatisticState extends Enumeration {
  type StatisticState = Value
  val Check = Value(0, "Check")
  val Prepare = Value(1, "Prepare")
  val Start = Value(2, "Start")
  val Reduced = Value(3, "Reduce")
  val Finish = Value(4, "Finish")
}
