/*
 * Adds a string-array input columns param; getInputCols throws if it was never set.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.{Params, StringArrayParam}

trait HasInputCols extends Params {
  final val inputCols: StringArrayParam = new StringArrayParam(this, "inputCols", "input column names")

  final def getInputCols: Array[String] = $(inputCols)
}
