/*
 * Mixin adding two Spark ML params, an interestingness on/off flag and an array of interestingness
 * weights, each with a chainable setter.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param._

trait HasInterestingness extends Params {

  val interestingness: BooleanParam = new BooleanParam(this, "interestingness", "")
  def setInterestingness(value: Boolean): this.type = set(interestingness, value)

  val interestingnessWeight: DoubleArrayParam = new DoubleArrayParam(this, "interestingnessWeight", "")
  def setInterestingnessWeight(value: Array[Double]): this.type = set(interestingnessWeight, value)

}
