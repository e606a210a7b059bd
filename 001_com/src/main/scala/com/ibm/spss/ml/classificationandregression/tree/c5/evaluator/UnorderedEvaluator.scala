/*
 * Scores a split on an unordered categorical feature for a C5 tree node. evaluate reads the
 * feature's class-by-value counts from the StatMatrix, where value slot 0 holds missing cases. It
 * computes information gain against the entropy of the known cases, and split info over all cases.
 * With category merging on and more than two values, it hands off to NominalMerger; otherwise at
 * least two values must reach the minimum node size to get one branch per value.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.evaluator

import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Information
import com.ibm.spss.ml.classificationandregression.tree.c5.base.LearningNode
import com.ibm.spss.ml.classificationandregression.tree.c5.base.NodeStats
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Split
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.merge.NominalMerger
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

private[c5] object UnorderedEvaluator extends Evaluator {

  /**
   * Counts the values whose case count reaches minNodeCase; for example, [5, 1, 3] with a minimum
   * of 3 gives 2.
   */
  def reasonableSubsets(distribution: Array[Double], minNodeCase: Int): Int = {
    distribution.map(x => if (x >= minNodeCase) 1 else 0).sum
  }

  def hasMissing(freq: Array[Double]): Boolean = {
    freq(0) != 0
  }

  override def evaluate(
    matrix: StatMatrix,
    metadata: C5Metadata,
    featureIndex: Int,
    node: LearningNode,
    split: Split): SplitResult = {

    val stats = matrix.view(featureIndex)
    val cases = stats.sum
    val valFreq = NodeStats.calcFeatureFrequency(stats, metadata.numClasses)
    val minNodeCase: Int = metadata.stopRule.minNodeSize.toInt
    // Slot 0 holds the missing cases and is skipped, so only known values count toward a usable
    // split.
    val subsets = reasonableSubsets(valFreq.view(1, valFreq.length).toArray, minNodeCase)

    val targetFrequency = NodeStats.calcTargetFrequency(stats, metadata.numClasses)
    val globalInfo = Information.calcInfo(targetFrequency.view, 0, metadata.numClasses - 1) / cases
    val knownCases = cases - valFreq(0)
    var baseInfo = globalInfo
    // When there are missing cases, the base entropy uses only the stats after the first
    // numClasses entries (the known values), divided by knownCases.
    if (valFreq(0) != 0) {
      val knownTargetFrequency = NodeStats.calcTargetFrequency(
        stats.view(metadata.numClasses, stats.length), metadata.numClasses)
      baseInfo = Information.calcInfo(
        knownTargetFrequency.view, 0, metadata.numClasses - 1) / knownCases
    }

    val maxValue = metadata.numBins(featureIndex)
    val gain = Information.calcGain(stats, metadata, maxValue, baseInfo, cases, knownCases)
    val info = Information.calcInfo(valFreq.view, 0, maxValue) / cases

    if (metadata.categoryMerge) {
      if (maxValue > 2 && subsets > 0) {
        return new NominalMerger().merge(featureIndex, metadata, stats, gain, info, cases, valFreq, subsets)
      } else if (subsets >= 2) {
        // Maps each value index to its own branch; for example, maxValue 3 gives {0->0, 1->1,
        // 2->2}.
        val categories = Range(0, maxValue).zipWithIndex.toMap
        return new SplitResult(gain.toFloat, info.toFloat, 0.0, 0, categories, categories.size)
      }
    } else if (subsets >= 2) {
      val categories = Range(0, maxValue).zipWithIndex.toMap
      return new SplitResult(gain.toFloat, info.toFloat, 0.0, 0, categories, categories.size)
    }
    // A gain and info of Float.MinValue mark the feature as unusable for this node.
    new SplitResult(Float.MinValue, Float.MinValue, 0.0, 0, Map(), 0)
  }

  def filterSmallNodes(categories: Map[Int, Int], valFreq: Array[Double]): Map[Int, Int] = {
    // drop categories whose frequency, scaled up for missing values, stays below the minimum leaf size
    val factor = valFreq(0) / (valFreq.sum - valFreq(0))
    categories.map(
      x => if (valFreq(x._1) * (1 + factor) < C5.minLeaf) (-1, -1) else x)
      .filter(x => x._1 != -1)
  }
}
