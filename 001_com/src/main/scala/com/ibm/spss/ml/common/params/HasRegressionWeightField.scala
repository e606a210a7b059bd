/*
 * Adds a string regression weight field parameter to Spark ML Params; reading it unset throws,
 * since no default is given.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._

trait HasRegressionWeightField extends Params {

  val regressionWeightField: Param[String] = new Param[String](this, "regressionWeightField", "Regression weight field")

  def getRegressionWeightField: String = $ {
    regressionWeightField
  }

  def setRegressionWeightField(value: String): HasRegressionWeightField = set(regressionWeightField, value)

}
