package com.ibm.spss.ml.classificationandregression.tree.c5.prune

import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata._
import org.apache.spark.mllib.linalg._

private[c5] object Classify {

  val EPSILON = 0.0001

  /**
    * Route the new instance to the leaf, return the prediction and related info
    *
    * @param metadata      C5.0 metadata
    * @param features  features of new instance
    * @param tree      pruned tree
    * @param isOuterScore true if scoring rule on non-training data, false otherwise.
    * @return Tuple6[Int, Array of Double, Double, Array of Double, Double, Int]:
    *         (prediction, array of class weights for the predicted class, class weight for the predicted class,
    *         array of class weights for all the classes, sum of class weights for all the classes, nodeId for the selected rule)
    *         class weights here are the weighted counts divided by the number of records to give weights of
    *         more than one when the data set is boosted
    */
  def treeClassify[T <: BaseNode[T]](
    metadata: C5Metadata,
    features: Vector,
    tree: BaseNode[T],
    isOuterScore: Boolean = false
  ) = {
    // The extra last slot accumulates the case fraction times the node count at each reached leaf;
    // it is sliced off before class selection and in the returned arrays.
    val classWt = new Array[Double](metadata.numClasses + 1)
    val nodeId = findLeaf(metadata, features, tree, null, 1.0, classWt, isOuterScore)
    val predict = if (isOuterScore && nodeId != -1) {
      val leaf = tree.findNodeById(nodeId)
      leaf.prediction.toInt
    } else {
      // The root's prediction is only the fallback class; with no cost matrix the highest
      // accumulated weight wins, otherwise the lowest expected misclassification cost.
      selectClass(metadata, tree.prediction.toInt, metadata.getCosts != null, classWt.slice(0, classWt.length - 1))
    }

    (predict, classWt.slice(0, classWt.length - 1), classWt(predict),
      classWt.slice(0, classWt.length - 1), classWt(predict), nodeId)
  }

  /**
    * Adds the case's weighted relative class frequencies at a leaf to the probability vector.
    * When the leaf holds (almost) no records, the parent node's frequencies are used instead.
    *
    * @param metadata input schema
    * @param t        leaf node
    * @param pt       parent node of t
    * @param fraction case weight
    * @param prob     probability vector that accumulates probabilities at each leaf for each class
    * @return id of the node whose frequencies were used
    */
  def handleLeaf[T <: BaseNode[T]](
    metadata: C5Metadata, t: BaseNode[T], pt: BaseNode[T], fraction: Double, prob: Array[Double]
  ): Int = {
    // if this is a leaf node, add the case's weighted relative frequencies of each class at the leaf to the
    // probability vector and return the leaf's ID number

    var tree = t
    // A leaf with (almost) no records would divide by a near-zero count, so the parent's
    // distribution is used instead.
    if (tree.count < EPSILON) tree = pt

    for (c <- 0 until metadata.numClasses) {
      prob(c) += fraction * tree.recordCount(c) / tree.count
    }
    prob(metadata.numClasses) += fraction * tree.count

    tree.id
  }

  /**
    * Routes the case down the tree, sending a fraction of the case down each branch when the value of the
    * tested attribute is unknown (pure missing or out of a interval)
    *
    * @param metadata input schema
    * @param features  input row
    * @param t      current node in the input tree
    * @param fraction case weight
    * @param prob     probability vector that accumulates probabilities at each leaf for each class
    * @param pt     parent node of t
    * @param isOuterScore true if scoring rule on non-training data, false otherwise.
    * @return id for the leaf node which the case reaches
    */
  private def findLeaf[T <: BaseNode[T]](
    metadata: C5Metadata,
    features: Vector,
    t: BaseNode[T],
    pt: BaseNode[T],
    fraction: Double,
    prob: Array[Double],
    isOuterScore: Boolean
  ): Int = {
    if (t.isLeaf) {

      // if this is a leaf node, add the case's weighted relative frequencies of each class at the leaf to the
      // probability vector and return the leaf's ID number
      handleLeaf(metadata, t, pt, fraction, prob)
    } else if (isOuterScore) {

      val j = t.split.get.predict(features)
      if (j != -1) {
        findLeaf(metadata, features, t.getChildren(j), t, fraction, prob, isOuterScore)
      } else {

        // for rules applied on outside data, without missing branch, handle missing values specially
        handleMissingForOuterScore(metadata, t, prob)
      }
    } else {

      val j = t.split.get.predict(features)

      // check whether it is possible to continue down the tree. Normally it is possible unless
      // there is any missing values along the path

      if (j != -1) { // continue with the tree

        if (!metadata.isContinuous(t.featureIndex)) { // simple case, just pass fraction along child branch

          findLeaf(metadata, features, t.getChildren(j), t, fraction, prob, isOuterScore)
        } else { // continuous split: weight each of the two branches by the value's side of the threshold

          // interpolation method

          val brWt = new Array[Double](2)

          // Child 0 takes values at or below the threshold; the weight is always 1 or 0, so only
          // one branch is followed.
          brWt(0) = interpolate(t, features(t.featureIndex))

          brWt(1) = 1 - brWt(0)

          var leafId = -1
          for (v <- 0 to 1) {
            val newFrac = fraction * brWt(v)
            // Fractions below 1E-6 are not followed, so the zero-weight side of a continuous split
            // is skipped entirely.
            if (newFrac >= 1E-6) {
              leafId = findLeaf(metadata, features, t.getChildren(v), t, newFrac, prob, isOuterScore)
            }
          }
          // The id the one followed branch reports.
          leafId
        }
      } else { // value is missing: pass the case down all branches
        followAllBranches(metadata, features, t, fraction, prob, isOuterScore)
        // A case spread over several branches has no single leaf, so -1 is returned.
        -1
      }
    }
  }

  private def interpolate[T <: BaseNode[T]](
    t: BaseNode[T], value: Double
  ): Double = {
    // Only these two split kinds carry a threshold; any other split on a continuous feature throws
    // a MatchError.
    val cut = t.split.get match {
      case m: EqualFrequencySplit => m.threshold
      case m: EqualWidthSplit => m.threshold
    }

    if (value <= cut) 1.0
    else 0.0
  }

  /**
    * Routes the instance down all subtrees of the node, passing to each child with a non-negligible count
    * the fraction of the case weighted by the child's share of the node's count.
    */
  private def followAllBranches[T <: BaseNode[T]](
    metadata: C5Metadata,
    features: Vector,
    t: BaseNode[T],
    fraction: Double,
    prob: Array[Double],
    isOuterScore: Boolean
  ): Unit = {
    for (child <- t.getChildren) {
      // Near-empty children are skipped. Each followed child gets the fraction scaled by its share
      // of the node count: for a node count of 10 with children of 6 and 4, a fraction of 1.0
      // becomes 0.6 and 0.4.
      if (child.count > EPSILON) {
        findLeaf(metadata, features, child, t,
          fraction * child.count / t.count,
          prob, isOuterScore
        )
      }
    }
  }

  /**
    * For rules applied on outside data, when the value of the tested attribute is missing:
    * computes for each class the confidence level of the case going down all branches,
    * stores it in the probability vector and returns the id of the node, whose class distribution the
    * children's make up (as handleLeaf returns the node whose frequencies it used), or -1 when no class has
    * a positive confidence.
    */
  def handleMissingForOuterScore[T <: BaseNode[T]](
    metadata: C5Metadata,
    tree: BaseNode[T],
    probability: Array[Double]
  ): Int = {

    // just compute confidence level for a case going down all branches
    var confMax = 0.0
    var winner = -1
    for (i <- 0 until metadata.numClasses) {
      var conf = 0.0
      for (j <- tree.getChildren.indices) {
        val child = tree.getChildren(j)
        if (child.count > EPSILON) {
          val prob = child.recordCount(i) / child.count
          // The class confidence is the count-weighted mean of the children's class frequencies.
          conf += child.count / tree.count * prob
        }
      }
      if (conf > confMax) {
        confMax = conf
        winner = i
      }
      probability(i) = conf
    }

    // -1 is returned only when every class confidence is zero.
    if (winner == -1) winner else tree.id
  }

  /**
    * SelectClass is used to Select the class with the lowest expected cost when CostMatrix is on;
    * selectClass is also used to select the class with the highest probability when CostMatrix is off
    */
  def selectClass(
    metadata: C5Metadata,
    default: Int,
    useCosts: Boolean,
    prob: Array[Double]
  ): Int = {

    var bestClass = default
    // Classes with zero weight are never costed; if all are zero, the default class is returned.
    var bestCost = 1E10

    if (useCosts) {
      for (c <- 0 until metadata.numClasses) {
        if (prob(c) != 0) {
          val expCost = misClassCost(prob, c, metadata)
          if (expCost < bestCost) {
            bestClass = c
            bestCost = expCost
          }
        }
      }
    } else {
      for (c <- 0 until metadata.numClasses) {
        // Strict comparison keeps the default or the earlier class on ties.
        if (prob(c) > prob(bestClass)) {
          bestClass = c
        }
      }
    }
    bestClass
  }

  // compute the expected costs of misclassification
  private[prune] def misClassCost(
    localFreq: Array[Double],
    c: Int,
    metadata: C5Metadata
  ) = {
    var index = 0
    var expCost = 0.0
    while (index < metadata.numClasses) {
      if (index != c) {
        // This sums, over every other class, its weight times the cost in row index, column c.
        // With weights (0.7, 0.3) and costs(1)(0) = 5, predicting class 0 costs 0.3 * 5 = 1.5.
        expCost += localFreq(index) * (metadata.getCosts(index)(c))
      }
      index += 1
    }
    expCost
  }

}
