/*
 * Searches one continuous feature for the binary threshold with the best C5.0-style gain. Node
 * statistics arrive as a flat array of bins by classes, where bin 0 holds cases with a missing
 * value. evaluate moves bins one at a time from the high side to the low side, keeps the cut with
 * the smallest summed entropy, and turns it into a gain. It then charges a threshold cost and,
 * when equal-frequency points exist, maps the bin index back to a real cut value. partInfo and the
 * find*Index helpers support that final step.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.evaluator

import scala.collection.mutable.IndexedSeqView
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Split
import com.ibm.spss.ml.classificationandregression.tree.c5.base.EqualFrequencySplit
import com.ibm.spss.ml.classificationandregression.tree.c5.base.LearningNode
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Information
import com.ibm.spss.ml.classificationandregression.tree.c5.base.NodeStats

/**
 * Continuous evaluation for find the best split in continuous features
 *
 */
private[c5] object ContinuousEvaluator extends Evaluator {

  /**
   * @param matrix The stats matrix of a node
   * @param metadata C5.0 metadata
   * @param featureIndex The index of a feature in the matrix
   * @param node The learning node
   * @param split The binning of the feature, may be null
   * @return The split result, with minimal gain if no split is found
   */
  override def evaluate(matrix: StatMatrix, metadata: C5Metadata, featureIndex: Int, node: LearningNode, split: Split): SplitResult = {
    val stats = matrix.view(featureIndex)
    val cases = stats.sum
    var max = 0.0
    var min = 0.0 //need to initiate the value, will be assigned by real value in points has values
    // These stay null unless the split is an EqualFrequencySplit; without them the cut remains a
    // bin index.
    var points: Array[Double] = null
    split match {
      case s: EqualFrequencySplit ⇒ {
        points = s.points
        max = s.max
        min = s.min
      }
      case _ ⇒ {}
    }
    // This is the exclusive upper bound on the bins scanned; scanning starts at 1, so the missing
    // bin is never a candidate.
    val maxValue = if (split != null && split.isInstanceOf[EqualFrequencySplit]) metadata.featureAttributes(featureIndex).numBin else metadata.params.getNumBins + 1
    val numClasses = metadata.numClasses

    val valFreq = NodeStats.calcFeatureFrequency(stats, metadata.numClasses)

    val targetFrequency = NodeStats.calcTargetFrequency(stats, metadata.numClasses)
    val globalInfo = Information.calcInfo(targetFrequency.view, 0, metadata.numClasses - 1) / cases
    // valFreq(0) is the missing-value weight, so only known cases can be split.
    val knownCases = cases - valFreq(0)
    // If the known cases cannot fill two children of minNodeSize, the minimal-gain result is
    // returned before any scan.
    if (knownCases < 2 * metadata.stopRule.minNodeSize)
      return SplitResult(Float.MinValue, Float.MinValue, 0.0D, 0, Map[Int, Int](), 0)
    var baseInfo = globalInfo
    var fixedSplitInfo = 0.0D
    var knownTargetFrequency = targetFrequency
    // When values are missing, the base entropy comes from the known bins only, and the missing
    // share enters the split information as a fixed term.
    if (valFreq(0) != 0) {
      knownTargetFrequency = NodeStats.calcTargetFrequency(stats.view(numClasses, stats.length), numClasses)
      baseInfo = Information.calcInfo(knownTargetFrequency.view, 0, numClasses - 1) / knownCases
      fixedSplitInfo = partInfo(valFreq(0), cases)
    }
    // For example, with 1000 known cases, 2 classes and minNodeSize 2, 0.1*1000/2 = 50 is capped
    // to 25, which is above 2, so each side needs 25.
    var minSplit = math.min(0.1 * knownCases / numClasses, 25)
    minSplit = math.max(minSplit, metadata.stopRule.minNodeSize)
    //calculate best split based on Gain ratio
    val freq = Array.ofDim[Double](3, numClasses)
    freq(0) = stats.view(0, numClasses).toArray
    freq(2) = knownTargetFrequency
    var lowCase = 0.0D
    var highCase = knownCases
    var tries = 0
    var bestGain = Double.MinValue
    var bestInfo = Double.MinValue
    var bestV = 0
    var i = 1
    var leastInfo = 1e38D
    var lowInfo = 0.0D
    var sumW = 0.0D
    var lowClass = 0
    var highClass = 0
    while (i < maxValue) {
      sumW = 0
      lowClass = highClass
      for (c ← 0 until numClasses) {
        var w = stats(i * numClasses + c)
        if (w != 0) {
          highClass = c
          sumW = sumW + w
          lowCase += w
          highCase -= w
          freq(1)(c) = freq(1)(c) + w
          freq(2)(c) = freq(2)(c) - w
        }
      }

      if (sumW > 0) {
        {
          // Once the low side is no less mixed than the best pair, no later cut is evaluated, but
          // each remaining cut that leaves enough on the high side still counts as a try.
          if (lowInfo >= leastInfo) {
            if (highCase >= minSplit)
              tries += 1
          } else if (lowCase >= minSplit && highCase >= minSplit) { //evaluate split point
            tries += 1
            lowInfo = Information.calcInfo(freq(1).view, 0, numClasses - 1)
            var highInfo = Information.calcInfo(freq(2).view, 0, numClasses - 1)
            var LHInfo = lowInfo + highInfo
            if (LHInfo < leastInfo) { //better split point
              leastInfo = LHInfo
              bestInfo = (fixedSplitInfo + partInfo(lowCase, cases) + partInfo(highCase, cases)) / cases
              // Bin i corresponds to points(i-1), because bin 0 is missing.
              bestV = i - 1
            }
          }
        }
      }
      i += 1
    }
    // If no cut ever passed minSplit, leastInfo is still 1e38, so the gain is hugely negative and
    // falls to the else branch below.
    bestGain = (1 - valFreq(0) / cases) * (baseInfo - leastInfo / knownCases)
    var cut: Double = bestV
    if (bestGain > 0) {
      if (points != null) {
        val maxIndex = findMaxValueIndex(valFreq, points)
        val minIndex = findMinValueIndex(valFreq, points)
        var nextIndex = findNextValueIndex(valFreq, points, bestV + 1)
        if (maxIndex <= points.length - 1) {
          max = points(maxIndex)
        }
        if (minIndex >= 0) {
          min = points(minIndex)
        }
        // The cost is the log of the smaller of the try count and the number of gaps of this width
        // that fit in [min, max].
        var interval = (max - min) / (points(nextIndex) - points(bestV))
        var threshCost = if (interval < tries) Information.log(interval) else Information.log(tries)
        bestGain = bestGain - threshCost / cases
        //update the split value to actual value
        cut = (points(nextIndex) + points(bestV)) / 2
        // due to round up error need this to avoid >= max value
        if (cut >= points(nextIndex)) cut = points(bestV)
      } else if (tries > 1) {
        bestGain -= (Information.log(tries) / cases)
      }
    }
    if (node.id == 2020 && featureIndex == 8) {
      println()
    }
    if (bestGain > 0) { //best value was found during eval
      var cutIndex = 0
      // This counts the points that are at or below the cut.
      while (points != null && cutIndex <= points.length - 1 && points(cutIndex) <= cut) { cutIndex += 1 }
      SplitResult(bestGain.toFloat, bestInfo.toFloat, cut, cutIndex, Map[Int, Int](), 2)
    } else {
      SplitResult(Float.MinValue, Float.MinValue, 0.0D, 0, Map[Int, Int](), 2)
    }

  }

  /**
   * This is the weight times minus the log of the fraction; for example, n=25 and cases=100 gives
   * -25*log(0.25), which is positive.
   */
  def partInfo(n: Double, cases: Double): Double = {
    -n * Information.log(n / cases)
  }

  /**
   * freq is offset by one from points, so freq(k+1) is the bin for points(k); the loop skips empty
   * bins and the result is clamped to the last point.
   */
  def findNextValueIndex(freq: Array[Double], points: Array[Double], start: Int): Int = {
    var nextIndex = start
    while (nextIndex < freq.length - 1 && freq(nextIndex + 1) == 0) { nextIndex = nextIndex + 1 }
    if (nextIndex >= points.length) {
      nextIndex = points.length - 1
    }
    nextIndex
  }
  /**
   * This walks down from the last point past empty bins and never goes below index 1.
   */
  def findMaxValueIndex(freq: Array[Double], points: Array[Double]): Int = {
    var i = points.length - 1
    while (i > 1 && freq(i + 1) == 0) { i -= 1 }
    i
  }
  /**
   * This walks up from the first point past empty bins.
   */
  def findMinValueIndex(freq: Array[Double], points: Array[Double]): Int = {
    var i = 0
    while (i < points.length - 1 && freq(i + 1) == 0) i = i + 1
    if (i >= points.length) i = points.length - 1
    i
  }
  def getClass(stats: IndexedSeqView[Double, Array[Double]], index: Int, numClasses: Int): Int = {
    var classes = 0
    var j = 0
    var cls = -1
    while (j < numClasses) {
      var w = stats(index * numClasses + j)
      if (w != 0) classes += 1
      j += 1
    }
    if (classes > 1) cls = 0
    else if (cls < 0) cls = 0 //Failsafe for missing values
    cls
  }
}
