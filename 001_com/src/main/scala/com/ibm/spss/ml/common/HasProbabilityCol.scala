package com.ibm.spss.ml.common

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.Params

/**
 * Trait for shared param probabilityCol.
 */
trait HasProbabilityCol extends Params {

  /**
   * Param for the name of the column of class probabilities.
   * @group param
   */
  final val probabilityCol: Param[String] = new Param[String](this, "probabilityCol", "column name for predicted class probabilities")
  setDefault(probabilityCol, "probability")

  /**
   * @group getParam
   */
  final def getProbabilityCol: String = $(probabilityCol)

  /**
   * @group setParam
   */
  def setProbabilityCol(value: String): this.type = set(probabilityCol, value)
}
