/*
 * Constant string keys, defined once so every use spells them identically.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

object TreeMetaKeys {

  val treeAttr = "tree_attr"

  val bins = "bins"

  val valueCounts = "value_counts"

  val mode = "mode"

  val mean = "mean"

}
