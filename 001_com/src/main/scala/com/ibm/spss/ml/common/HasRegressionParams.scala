/*
 * One switch, sent as isStandardDeviation through Scorer's paramNameMap; it has no default.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasRegressionParams extends Params {
  val outStandardDeviation = new BooleanParam(this, "outStandardDeviation", "")
  def setOutStandardDeviation(value: Boolean): this.type = set(outStandardDeviation, value)
}
