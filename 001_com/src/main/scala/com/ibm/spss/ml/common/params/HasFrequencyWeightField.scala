/*
 * Adds a string parameter naming the frequency weight field to a Spark ML component, with a getter
 * and a setter.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._

trait HasFrequencyWeightField extends Params {

  val frequencyWeightField: Param[String] = new Param[String](this, "frequencyWeightField", "Frequency weight field")

  def getFrequencyWeightField: String = $ {
    frequencyWeightField
  }

  def setFrequencyWeightField(value: String): HasFrequencyWeightField = set(frequencyWeightField, value)

}
