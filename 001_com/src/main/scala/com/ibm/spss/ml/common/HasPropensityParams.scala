/*
 * Two propensity output switches with no defaults; Scorer's paramNameMap sends them as
 * isPropensity and isRawPropensity. Setters return this for chaining.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasPropensityParams extends Params {
  val outPropensity = new BooleanParam(this, "outPropensity", "")
  def setOutPropensity(value: Boolean): this.type = set(outPropensity, value)

  val outRawPropensity = new BooleanParam(this, "outRawPropensity", "")
  def setOutRawPropensity(value: Boolean): this.type = set(outRawPropensity, value)
}
