/*
 * One integer param without default or range check, shared by HasKNNParams and HasAssocParams.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.Params

trait HasMaxPredictions extends Params {
  val maxPredictions = new IntParam(this, "maxPredictions", "")
  def setMaxPredictions(value: Int): this.type = set(maxPredictions, value)
}
