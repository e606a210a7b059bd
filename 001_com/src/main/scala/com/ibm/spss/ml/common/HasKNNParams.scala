/*
 * Combines the distance and maxPredictions params with the outNeighbor switch, sent as isNeighbor.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam

trait HasKNNParams extends HasDistance with HasMaxPredictions {
  val outNeighbor = new BooleanParam(this, "outNeighbor", "")
  def setOutNeighbor(value: Boolean): this.type = set(outNeighbor, value)
}
