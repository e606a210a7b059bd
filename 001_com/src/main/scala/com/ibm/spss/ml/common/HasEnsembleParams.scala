/*
 * Three ensemble output switches without defaults; Scorer's paramNameMap renames them isEnsemble,
 * isBaseModels and isReferenceModel for the scoring stream. Setters return this for chaining.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasEnsembleParams extends Params {
  val outEnsemble = new BooleanParam(this, "outEnsemble", "")
  def setOutEnsemble(value: Boolean): this.type = set(outEnsemble, value)
  
  val outBaseModels = new BooleanParam(this, "outBaseModels", "")
  def setOutBaseModels(value: Boolean): this.type = set(outBaseModels, value)
  
  val outReferenceModel = new BooleanParam(this, "outReferenceModel", "")
  def setOutReferenceModel(value: Boolean): this.type = set(outReferenceModel, value)
}
