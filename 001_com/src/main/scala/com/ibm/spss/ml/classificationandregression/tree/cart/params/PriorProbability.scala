/*
 * A Spark ML parameter that carries a list of target-category probability pairs.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

case class PriorProbability(targetCat: String, probability: Double)

class PriorProbabilityParam(parent: Identifiable, name: String, doc: String,
  isValid: List[PriorProbability] => Boolean = (in: List[PriorProbability]) => true) extends Param[List[PriorProbability]](parent, name, doc, isValid)
