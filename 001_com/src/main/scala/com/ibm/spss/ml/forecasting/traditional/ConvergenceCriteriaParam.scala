/*
 * Spark ML parameter holding a ConvergenceCriterion, written as a compact JSON object with
 * useCriterion, isAbsChange and tolerance keys and read back by matching those keys to the case
 * class fields.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

class ConvergenceCriteriaParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: ConvergenceCriterion => Boolean = (value: ConvergenceCriterion) => true)
  extends Param[ConvergenceCriterion](parent, name, doc, isValid) {

  override def jsonEncode(value: ConvergenceCriterion): String = {
    val json = (
      ("useCriterion" -> value.useCriterion) ~
      ("isAbsChange" -> value.isAbsChange) ~
      ("tolerance" -> value.tolerance)
    )
    
    compact(render(json))
  }

  override def jsonDecode(json: String): ConvergenceCriterion = {
    val t = parse(json)
    // Extraction needs every key to be present with the right type; a missing field makes extract
    // throw rather than fall back to a default.
    implicit val formats = DefaultFormats
    t.extract[ConvergenceCriterion]
  }
}
