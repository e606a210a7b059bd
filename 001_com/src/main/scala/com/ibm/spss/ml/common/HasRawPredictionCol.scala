package com.ibm.spss.ml.common

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.Params

/**
 * Trait for shared param rawPredictionCol.
 */
private[ml] trait HasRawPredictionCol extends Params {

  /**
   * Param for raw prediction (a.k.a. confidence) column name.
   * @group param
   */
  final val rawPredictionCol: Param[String] = new Param[String](this, "rawPredictionCol",
    "raw prediction (a.k.a. confidence) column name")
  // Scorer assembles probability output fields into one vector under this name only when it is
  // non-empty.
  setDefault(rawPredictionCol, "rawPrediction")

  /**
   * @group getParam
   */
  final def getRawPredictionCol: String = $(rawPredictionCol)

  /**
   * @group setParam
   */
  def setRawPredictionCol(value: String): this.type = set(rawPredictionCol, value)
}
