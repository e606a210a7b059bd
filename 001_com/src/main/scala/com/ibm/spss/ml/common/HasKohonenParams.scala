/*
 * Two output switches, passed to the scoring stream as isKohonenX and isKohonenY through Scorer's
 * paramNameMap; neither has a default.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasKohonenParams extends Params {
  val outKohonenX = new BooleanParam(this, "outKohonenX", "")
  def setOutKohonenX(value: Boolean): this.type = set(outKohonenX, value)
  
  val outKohonenY = new BooleanParam(this, "outKohonenY", "")
  def setOutKohonenY(value: Boolean): this.type = set(outKohonenY, value)
}
