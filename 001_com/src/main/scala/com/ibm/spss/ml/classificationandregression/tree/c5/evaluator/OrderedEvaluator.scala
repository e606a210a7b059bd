package com.ibm.spss.ml.classificationandregression.tree.c5.evaluator

import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

private[c5] object OrderedEvaluator extends Evaluator {
  override def evaluate(
    matrix: StatMatrix,
    metadata: C5Metadata,
    featureIndex: Int,
    node: LearningNode,
    split: Split): SplitResult = {

    val stats = matrix.view(featureIndex)
    val cases = stats.sum

    val maxValue = metadata.numBins(featureIndex)
    val numClasses = metadata.numClasses
    val valFreq = NodeStats.calcFeatureFrequency(stats, metadata.numClasses)
    val targetFrequency = NodeStats.calcTargetFrequency(stats, metadata.numClasses)
    val globalInfo = Information.calcInfo(targetFrequency.view, 0, metadata.numClasses - 1) / cases

    val knownCases = cases - valFreq(0)
    var baseInfo = globalInfo
    if (valFreq(0) != 0) {
      // With missing values
      val knownTargetFrequency = NodeStats.calcTargetFrequency(stats.view(metadata.numClasses, stats.length), metadata.numClasses)

      // Base information is computed over the known cases only
      baseInfo = Information.calcInfo(knownTargetFrequency.view, 0, metadata.numClasses - 1) / knownCases
    }

    // Ordered features use three branches: left, right, and missing/unknown

    // Initially the left branch holds bin 1 and the right branch holds the remaining bins
    // stats is a matrix of row->bins and columns -> classes, holdFreqRow1/holdFreqRow2 are rows
    val splitFreq = new Array[Double](3)
    splitFreq(0) = valFreq(0) // total of missing/unknown values
    splitFreq(1) = valFreq(1) // total of non-missing values for the left branch bin
    splitFreq(2) = if (valFreq.length > 1) valFreq.slice(2, maxValue + 1).sum else 0D // total of non-missing values for the right branch bin

    // Save the first and second row of the stat matrix
    val holdFreqRow1 = getRow(stats, 1, numClasses).toArray
    val holdFreqRow2 = getRow(stats, 2, numClasses).toArray

    // Accumulate the rows up to maxValue into row 2
    add(stats, 2, maxValue, numClasses)

    var tries = 0
    // If no threshold passes the size check, bestV stays 0 and the gain becomes negative infinity
    // after toFloat.
    var bestGain = Double.MinValue
    var bestInfo = Double.MinValue
    var bestV = 0

    // Estimates split starting at v = 2 -> maxValue
    (2 to maxValue) foreach { v =>
      // An empty bin v gives the same partition as the next threshold, so it is skipped and not
      // counted in tries.
      if (valFreq(v) > 0) {
        // Both the left and right branches must reach minNodeSize.
        if (splitFreq(1) >= metadata.stopRule.minNodeSize && splitFreq(2) >= metadata.stopRule.minNodeSize) {
          tries += 1

          // Calculate gain
          val gain = Information.calcGain(stats, metadata, 2, baseInfo, cases, knownCases)

          // if better then save
          if (gain > bestGain) {
            bestGain = gain
            // Split info spans all three branches, the missing branch included, over every case.
            bestInfo = Information.calcInfo(splitFreq.view, 0, 2) / cases
            bestV = v - 1 // last bin of the left branch
          }
        }
      }

      // Rebase StatMatrix in order to estimate the next split value of v
      if (v != 2) {
        moveFrequency(stats, v, numClasses)
      } else {
        // first time, move the saved row 2
        moveFrequency(stats, holdFreqRow2, numClasses)
      }

      moveFeatureFrequency(splitFreq, valFreq, v)
    }

    // Restore StatMatrix row 1 and 2
    copy(stats, 1, holdFreqRow1, numClasses)
    // add and moveFrequency change the matrix rows in place, so rows 1 and 2 are put back for
    // later evaluations.
    copy(stats, 2, holdFreqRow2, numClasses)

    if (tries > 1) {
      // Penalises testing many thresholds: with 4 tries over 200 cases, the gain drops by 2/200 =
      // 0.01.
      bestGain -= Information.log2(tries) / cases
    }

    SplitResult(bestGain.toFloat, bestInfo.toFloat, bestV, cut = 0, Map(), branch = 2)
  }
}
