/*
 * A Spark ML parameter that holds a list of observed and predicted cost entries.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

case class MisClassificationCosts(observed: String, predicted: String, value: Double)

class MisClassificationCostsParam(parent: Identifiable, name: String, doc: String,
  isValid: List[MisClassificationCosts] => Boolean = (in: List[MisClassificationCosts]) => true) extends Param[List[MisClassificationCosts]](parent, name, doc, isValid)
