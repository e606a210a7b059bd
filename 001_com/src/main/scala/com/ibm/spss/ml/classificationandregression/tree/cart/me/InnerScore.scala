/*
 * Scores one record by walking down from the root. At each internal node with a split, it goes
 * left or right by the split's test on the record's features, and it returns the prediction where
 * it stops.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import scala.annotation.tailrec

import org.apache.spark.mllib.regression.LabeledPoint

import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.Node

private object InnerScore {
  @tailrec
  def score(root: Node, record: LabeledPoint): Double = root match {
    case node: InternalNode =>
      if (node.split.isDefined) {
        if (node.split.get.isLeft(record.features.toArray)) {
          score(node.left.get, record)
        } else {
          score(node.right.get, record)
        }
      } else {
        // An internal node without a split acts as a leaf.
        node.prediction
      }
    case n => n.prediction
  }
}
