/*
 * Two probability output switches, sent as isProbability and isProbabilityCategory through
 * Scorer's paramNameMap.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasProbabilityParams extends Params {
  val outProbability = new BooleanParam(this, "outProbability", "")
  def setOutProbability(value: Boolean): this.type = set(outProbability, value)

  val outProbabilityCategory = new BooleanParam(this, "outProbabilityCategory", "")
  // The only one here given a default, so extractParamMap carries it as true unless it is changed.
  setDefault(outProbabilityCategory, true)
  def setOutProbabilityCategory(value: Boolean): this.type = set(outProbabilityCategory, value)
}
