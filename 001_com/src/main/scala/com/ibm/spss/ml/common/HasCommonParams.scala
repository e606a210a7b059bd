/*
 * Declares the output switches every Scorer shares, plus featuresCol from HasFeaturesCol; none has
 * a default here, and setters return this for chaining.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params
import com.ibm.spss.ml.common.params.HasFeaturesCol

trait HasCommonParams extends Params with HasFeaturesCol {
  val outAll = new BooleanParam(this, "outAll", "")
  /**
   * Looks the param up by its name string rather than through the field.
   */
  def setOutAll(value: Boolean): this.type = set("outAll", value)

  val outPrediction = new BooleanParam(this, "outPrediction", "")
  def setOutPrediction(value: Boolean): this.type = set(outPrediction, value)

  val outOthers = new BooleanParam(this, "outOthers", "")
  def setOutOthers(value: Boolean): this.type = set(outOthers, value)
}
