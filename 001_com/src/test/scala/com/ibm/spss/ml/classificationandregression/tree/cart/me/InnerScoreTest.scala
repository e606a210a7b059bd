/*
 * Scores a node that was never split and expects its own prediction back; the timeout fails the
 * test instead of letting it hang.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.mllib.regression.LabeledPoint
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.ml.classificationandregression.tree.cart.Node

class InnerScoreTest {

  @Test(timeout = 10000)
  def aNodeLeftWithoutSplitScoresItsPrediction(): Unit = {
    val node = Node.newGrowingNode(1L, None)
    node.prediction = 4.0
    // The point's label and features play no part in the result.
    assertEquals(4.0, InnerScore.score(node, LabeledPoint(3.0, Vectors.dense(1.0))), 0.0)
  }
}
