/*
 * Adds a string Spark ML param, initContainerKey, to a forecasting component; validation accepts
 * every value, and the getter reads it through $.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param.Params
import org.apache.spark.ml.param.Param

import com.ibm.spss.ml.common.params._

private[forecasting] trait HasInitContainerKey extends Params {

  val initContainerKey: Param[String] = new Param[String](this,
    "initContainerKey", "Inital container key",
    ParamValidators.alwaysTrue)

  def getInitContainerKey = $(initContainerKey)
}
