/*
 * Holds one switch, passed to the scoring stream as isDistance through Scorer's paramNameMap.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasDistance extends Params {
  val outDistance = new BooleanParam(this, "outDistance", "")
  def setOutDistance(value: Boolean): this.type = set(outDistance, value)
}
