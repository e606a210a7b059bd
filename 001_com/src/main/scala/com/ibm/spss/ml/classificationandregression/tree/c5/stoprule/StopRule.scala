package com.ibm.spss.ml.classificationandregression.tree.c5.stoprule

import com.ibm.spss.ml.classificationandregression.tree.c5.base.LearningNode
import scala.Enumeration

private[c5] object StopRuleResult extends Enumeration {
  type StopRuleResult = Value
  val NoMatchRule = Value(0, "NoMatchRule")
  val PureTarget = Value(1, "PureTarget")
  val PurePredictor = Value(2, "PurePredictor")
  val ReachMaxDepth = Value(3, "ReachMaxDepth")
  val MinNodeSize = Value(4, "MinNodeSize")
  val maxNodeSize = Value(5, "maxNodeSize")
  val NoSignificantImprove = Value(6, "NoSignificantImprove")
  val Other = Value(7, "Other")
}

import StopRuleResult._
private[c5] object StopRule extends Serializable {

  /**
   * Determine whether the node should be stopped the tree-growth process.
   *
   * @param node A current node for learning.  If all records in the node are same
   *             target value (impurity is zero), the tree-growth process should stop.
   * @return The stop rule that matched, or NoMatchRule if the node may be split further.
   */
  def acceptStop(node: LearningNode, stopRule: StopRule): StopRuleResult = {
    if (node.stats.impurity == 0.0) {
      return PureTarget
    }
    if (node.split == None) {
      return PurePredictor
    }
    if (node.split.get.pureFeature && node.parent.nonEmpty &&
      node.parent.get.split.get.featureIndex == node.split.get.featureIndex) {
      return PurePredictor
    }
    // With minNodeSize 10 and a node of 30 records, the node stops if its predicted class holds 25
    // or more records, or if the node has fewer than 20 records.
    if (node.stats.targetFrequency(node.prediction) >= node.count - 0.5 * stopRule.minNodeSize ||
			node.count < 2 * stopRule.minNodeSize) {
      return Other
    }
    if (node.treeDepth >= stopRule.maxTreeDepth) {
      return ReachMaxDepth
    }
    if (node.count < stopRule.minNodeSize) {
      return MinNodeSize
    }

    if (stopRule.count >= stopRule.maxNodeSize) {
      return StopRuleResult.maxNodeSize
    }
    // Only nodes that pass every earlier check are counted, so maxNodeSize caps how many splits
    // this StopRule instance allows across all calls that share it.
    stopRule.count = stopRule.count + 1

    return NoMatchRule
  }
}

/**
 * Stop rules decide when further splitting of the tree nodes should be stopped.
 *
 * @param maxTreeDepth The maximmum tree depth.
 * @param minNodeSize Keeps tree from splitting a branch if the number of points in the
 *                    create child node is less than minNodeSize.
 */
private[c5] case class StopRule(
    maxTreeDepth: Int = 10,
    minNodeSize: Double = 10,
    maxNodeSize: Double = 10000,
    leafRatio: Double = 0.0) {

  /**
   * Not a constructor field, so it is left out of equality, and every withX copy starts again at
   * 0.
   */
  var count = 0

  def withMaxDepth(count: Int) = copy(maxTreeDepth = count)

  def withMinNodeSize(count: Double) = copy(minNodeSize = count)

  def withMaxNodeSize(count: Double) = copy(maxNodeSize = count)

}
