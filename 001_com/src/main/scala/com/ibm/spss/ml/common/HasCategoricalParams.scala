/*
 * Adds categorical-output settings and mixes in the probability, propensity and raw-prediction
 * params; through HasRawPredictionCol a model gets rawPredictionCol defaulting to rawPrediction,
 * which makes Scorer assemble probability outputs into that vector column.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.Param

trait HasCategoricalParams extends HasProbabilityParams with HasPropensityParams with HasRawPredictionCol {
  val outConfidence = new BooleanParam(this, "outConfidence", "")
  def setOutConfidence(value: Boolean): this.type = set(outConfidence, value)

  val confidenceBasedOn = new Param[String](this, "confidenceBasedOn", "")
  def setConfidenceBasedOn(value: String): this.type = set(confidenceBasedOn, value)

  val maxCategories = new IntParam(this, "maxCategories", "")
  def setMaxCategories(value: Int): this.type = set(maxCategories, value)

}
