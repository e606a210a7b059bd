package com.ibm.spss.ml.common

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.Params

/**
 * Trait for shared param predictionCol.
 */
trait HasPredictionCol extends Params {

  /**
   * Param for prediction column name.
   * @group param
   */
  final val predictionCol: Param[String] = new Param[String](this, "predictionCol", "prediction column name")
  // An empty name leaves the scored prediction field under the name scoring gave it.
  setDefault(predictionCol, "prediction")

  /**
   * @group getParam
   */
  final def getPredictionCol: String = $(predictionCol)

  /**
   * @group setParam
   */
  def setPredictionCol(value: String): this.type = set(predictionCol, value)
}
