/*
 * Picks a split for one feature at a learning node by gain ratio and records it as a Split object.
 * createAggregator builds a GainRateAggregator that takes its metadata from the StatMatrix and
 * uses the given splits as root splits. selectBestSplit reads the feature's statistics, optionally
 * cost-weights them, runs the feature's evaluator and derives node statistics from gain over info.
 * It then has createSplit turn the threshold, cut or category subsets into a split that fits the
 * feature's type.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.base

import com.ibm.spss.ml.classificationandregression.tree.c5.evaluator.{EvaluatorFactory, SplitResult}
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

private[base] abstract class Aggregator {

  def selectBestSplit(
      featureIndex: Int,
      node: LearningNode,
      splits: Map[Int, Split]): (SplitResult, NodeStats, Split)
      
}

private[base] class GainRateAggregator(
    val metadata: C5Metadata,
    val matrix: StatMatrix,
    val rootSplits: Map[Int, Split]) extends Aggregator {

  private def getSplit(featureIndex: Int, splits: Map[Int, Split]): Split = {
    val split = splits.getOrElse(featureIndex, null)
    // A feature with no entry, or a null entry, in the node's splits falls back to its root split,
    // which must then exist or the lookup throws.
    if (split == null) rootSplits(featureIndex) else split
  }

  private def createSplit(
      featureIndex: Int,
      threshold: Double,
      cut: Int,
      subsets: Map[Int, Int],
      splits: Map[Int, Split],
      node: LearningNode): Split = {
    if (metadata.isContinuous(featureIndex)) {
      getSplit(featureIndex, splits) match {
        case split: EqualFrequencySplit => {
          split.threshold = threshold
          split.cut = cut
          val newSplit = new EqualFrequencySplit(featureIndex, split.points, split.min, split.max)
          newSplit.threshold = threshold
          newSplit.cut = cut
          newSplit
        }
        case split: EqualWidthSplit => {
          val newSplit = new EqualWidthSplit(featureIndex, split.min, split.max, split.numSplit)
          // The evaluator's threshold is read as a 1-based bin number: with min 0, step 2.5 and
          // threshold 3 the cut value becomes 0 + 2.5 * 2 = 5.0.
          newSplit.threshold = split.min + split.step * (threshold - 1)
          newSplit
        }
      }
    } else if (metadata.isUnordered(featureIndex)) {
      if (metadata.categoryMerge) {
        // With category merging on, null subsets from the evaluator give no split.
        if (subsets == null) null else new CategoricalSplit(featureIndex, subsets)
      } else new CategoricalSplit(featureIndex, subsets)
    } else {
      // Transfer threshold to ordered categories
      val catSplit = rootSplits(featureIndex).asInstanceOf[CategoricalSplit]
      // Categories below the threshold go to branch 0 and the rest to branch 1, so with threshold
      // 2.5 the categories 1, 2, 3 map to 0, 0, 1.
      val categories = catSplit.categoriesMap.map(x => if (x._1 < threshold) (x._1, 0) else (x._1, 1))
      new CategoricalSplit(featureIndex, categories)
    }
  }

  override def selectBestSplit(
      featureIndex: Int,
      node: LearningNode,
      splits: Map[Int, Split]): (SplitResult, NodeStats, Split) = {
    // Get evaluator
    val evaluator = EvaluatorFactory.getEvaluator(metadata, featureIndex)

    // Pre-calculate for evenly distributed bins
    val contSplit = if (metadata.featureAttributes(featureIndex).attribute.isNominal) null
    else node.findContinuousSplit(featureIndex)

    // Get statistics of this feature
    val stats = matrix.view(featureIndex)

    // Calculate cost
    if (metadata.costWeights) {
      for (i <- 0 until stats.length) {
        // Even positions take the first cost weight and odd positions the second, so index 4 uses
        // weightMul(0).
        if (i % 2 == 0) stats(i) = stats(i) * (metadata.weightMul(0))
        else stats(i) = stats(i) * (metadata.weightMul(1))
      }
    }

    // Evaluate
    val result = evaluator.evaluate(matrix, metadata, featureIndex, node, contSplit)
    val nodeStats = NodeStats.calculate(metadata, matrix, featureIndex, result.gain / result.info)

    // Get split information
    val split = createSplit(featureIndex, result.threshold, result.cut, result.categories, splits, node)
    (result, nodeStats, split)
  }
}

object Aggregator {

  def createAggregator(
      matrix: StatMatrix,
      splits: Map[Int, Split],
      node: LearningNode): Aggregator = {
    new GainRateAggregator(matrix.metadata, matrix, splits)
  }

}
