/*
 * Holds one switch, sent to the scoring stream as isCumHazard via Scorer's paramNameMap.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasCoxParams extends Params {
  val outCumHazard = new BooleanParam(this, "outCumHazard", "")
  def setOutCumHazard(value: Boolean): this.type = set(outCumHazard, value)
}
