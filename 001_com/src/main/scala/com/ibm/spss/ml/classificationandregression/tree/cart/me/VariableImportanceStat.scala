/*
 * Rescales per-variable importance scores so the largest becomes 100 and the others keep their
 * ratio to it.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import scala.collection.mutable

/**
 * Statistics on variable importances
 */
private[cart] object VariableImportance {

  def normalizeImportance(importanceMap: mutable.HashMap[Int, Double]): Map[Int, Double] = {
    if (importanceMap.isEmpty) {
      importanceMap.toMap
    } else {
      // Example: values 2.0 and 4.0 give a max of 4.0, so they become 50 and 100.
      val max = importanceMap.values.reduceLeft((x, y) => x.max(y))
      importanceMap.map(kv => (kv._1, kv._2 * 100 / max)).toMap
    }
  }
}
